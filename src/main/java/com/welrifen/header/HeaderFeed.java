/*
 * Static helpers that fill in the header views of a feed screen. They set the toolbar scrim
 * colour, size, thumbnail, detail lines, description and back button from a Channel or from plain
 * strings. setHeaderBackListener also chooses between the normal and the multi-select header rows.
 * Each helper finds its views by id inside the view it is passed, so that view must contain the
 * matching layout.
 */
package com.welrifen.header;

import android.app.Activity;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.FeedImageLoader;
import com.welrifen.core.feed.FeedThumbnail;
import com.welrifen.core.item.multiselect.MultiSelector;
import com.welrifen.themes.Icons;
import com.welrifen.util.AndroidUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class HeaderFeed {

    /**
     * A Small header is 0.8 of feed_header_height; for example, 200 px becomes 160 px.
     */
    private final static double HEADER_SIZE_MULTIPLIER = 0.8;
	private final static String PUBLISHED = "Published: ";
	
	public enum HeaderSize { Normal, Small }
	
	public static void setToolbarStyle(View view, Channel channel) {
		
		CollapsingToolbarLayout collapsingToolbarLayout =(CollapsingToolbarLayout) view.findViewById(R.id.LinearLayoutHeader);
		collapsingToolbarLayout.setContentScrimColor(channel.getColor().getNormal());
	}
	
	public static String getPublishedDate(Channel channel) {
		
		// An empty relative date gives an empty string; otherwise the label is prefixed, so "3h"
		// gives "Published: 3h".
		return (channel.getPubDateRelative().length() == 0) ? "" : PUBLISHED + channel.getPubDateRelative();
	}

	public static void setShowBackButton(View view, boolean show) {
    	
    	AndroidUtil.setVisibility(view, R.id.relativeLayoutAppIconBack, show);
    }

    public static void setHeaderSize(View view, HeaderSize headerSize) {

        double multiplier = headerSize == HeaderSize.Normal ? 1 : HEADER_SIZE_MULTIPLIER;

        View headerView = view.findViewById(R.id.HeaderFeedRoot);
        ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
        // Changes the height on the header's existing LayoutParams object; the product is
        // truncated toward zero by the int cast.
        layoutParams.height = (int) ( view.getResources().getDimension(R.dimen.feed_header_height) * multiplier );
    }

    public static void setFeedThumbnail(View view, Channel channel, FeedImageLoader.IFeedImageLoaderListener feedImageLoaderListener) {

        // With no channel the URL is empty, so the thumbnail is hidden and populate is skipped.
        String imageUrl = (channel == null) ? "" : channel.getImage().getImageUrl();

        ImageView imageViewFeedThumbnail = FeedThumbnail.findFeedImageView(view.findViewById(R.id.HeaderFeedRoot));
        AndroidUtil.setVisibility(imageViewFeedThumbnail, imageUrl.length() != 0);
        if (channel != null) {
            FeedThumbnail feedThumbnail = new FeedThumbnail();
            feedThumbnail.populate(channel, imageViewFeedThumbnail, FeedThumbnail.findFeedTypeImageView(view), FeedThumbnail.findBackgroundImageView(view), feedImageLoaderListener);
        }
        // Runs after populate, so the feed type image is hidden even if populate showed it.
        AndroidUtil.setVisibility(FeedThumbnail.findFeedTypeImageView(view), false);
    }
    
    public static void showHeaderDetailsBackground(View view, Channel channel) {

        View headerDetailsBackground = view.findViewById(R.id.HeaderFeedDetailsBackground);
        // Only a channel with a loaded bitmap gets the background colour; otherwise resource 0
        // clears the background.
        if (channel != null && channel.getImage().getImageBitmap(false) != null) {

            headerDetailsBackground.setBackgroundResource(R.color.feed_header_background);
        }

        else {

            headerDetailsBackground.setBackgroundResource(0);
        }
    }

    public static void setHeaderBackListener(View view, final Activity activity, int actionBarParentResourceId, IBackAction backAction) {
    	
    	Toolbar blah = (Toolbar) view.findViewById(R.id.HeaderFeedToolbar);
    	// The toolbar is optional in the layout; when present, its content insets are zeroed.
    	if (blah != null)
    		blah.setContentInsetsAbsolute(0,0);

    	// Only the top header id shows the normal row; any other id shows the multi-select row and
    	// hides the normal one.
    	if (actionBarParentResourceId == R.id.LinearLayoutHeaderTop) {
			AndroidUtil.setVisibility(view, R.id.LinearLayoutHeaderMultiSelect, false);
			AndroidUtil.setVisibility(view, R.id.LinearLayoutHeaderTop, true);
    	}
    	else {
			AndroidUtil.setVisibility(view, R.id.LinearLayoutHeaderMultiSelect, true);
			AndroidUtil.setVisibility(view, R.id.LinearLayoutHeaderTop, false);
		}
    	
        View actionBarParentView = view.findViewById(actionBarParentResourceId);
        // The back button is looked up inside the chosen row, so each row needs its own
        // relativeLayoutAppIconBack.
        View backButtonView = actionBarParentView.findViewById(R.id.relativeLayoutAppIconBack);

        // Without a back action, the button shows the back icon and finishes the activity;
        // otherwise the action supplies both the icon and the listener.
        if (backAction == null) {
            setHeaderBackImage(actionBarParentView, Icons.getId(Icons.Icon.BACK));
            backButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        else {
            setHeaderBackImage(actionBarParentView, Icons.getId(backAction.getIcon()));
            backButtonView.setOnClickListener(backAction.getOnClickListener());
        }
    }
    
    public static void setHeaderDetailTop(View view, String text1, String text2) {
    	
    	TextView textView3a = (TextView) view.findViewById(R.id.TextViewLine3a);
        textView3a.setText(text1);

        TextView textView3b = (TextView) view.findViewById(R.id.TextViewLine3b);
        textView3b.setText(text2);
    }
    
    public static void setHeaderDetailMiddle(View view, String text1, String text2) {
    	
    	TextView textView4a = (TextView) view.findViewById(R.id.TextViewLine4a);
        textView4a.setText(text1);

        TextView textView4b = (TextView) view.findViewById(R.id.TextViewLine4b);
        textView4b.setText(text2);
    }
    
    public static void setHeaderDetailBottom(View view, String text1, String text2) {
    	
    	TextView textView5a = (TextView) view.findViewById(R.id.TextViewLine5a);
        textView5a.setText(text1);

        TextView textView5b = (TextView) view.findViewById(R.id.TextViewLine5b);
        textView5b.setText(text2);
    }
    
    public static void setHeaderTitles(View view, String text1, String text2) {
    	
    	TextView textView1 = (TextView) view.findViewById(R.id.TextViewHeaderTitle);
        textView1.setText(text1);

        TextView textView2a = (TextView) view.findViewById(R.id.TextViewHeaderStatus);
        textView2a.setText(text2);
        // The status line is hidden when text2 is empty.
        AndroidUtil.setVisibility(textView2a, text2.length() > 0);
    }
    
    /**
     * The description and the three detail rows are mutually exclusive: showing one hides the
     * others.
     */
    public static void setDescription(View view, boolean showDescription, String description) {
    	
    	AndroidUtil.setVisibility(view.findViewById(R.id.textViewDescription), showDescription);
    	AndroidUtil.setVisibility(view.findViewById(R.id.LinearLayoutHeaderSubTop), !showDescription);
    	AndroidUtil.setVisibility(view.findViewById(R.id.LinearLayoutHeaderSubMiddle), !showDescription);
    	AndroidUtil.setVisibility(view.findViewById(R.id.LinearLayoutHeaderSubBottom), !showDescription);
    	
    	TextView textViewDescription = (TextView) view.findViewById(R.id.textViewDescription);
    	textViewDescription.setText(description);
    }
    
	private static void setHeaderBackImage(View view, int resourceId) {

	    ImageView headerBack = (ImageView) view.findViewById(R.id.imageHeaderBack);
	    // Layouts without the back image are skipped rather than failing.
	    if (headerBack != null) headerBack.setImageResource(resourceId);
    }

	public static void updateMultiSelectHeaderText(View view) {
		
		TextView textViewMultiSelectHeader = (TextView) view.findViewById(R.id.textViewMultiSelectHeader);
		// Shows the number of selected items as plain digits, for example "3".
		textViewMultiSelectHeader.setText(String.valueOf(MultiSelector.getInstance().getSelectedItems().size()));
	}
	
    /**
     * Replaces the default finish-activity back button with a custom icon and click handler.
     */
    public interface IBackAction {

        View.OnClickListener getOnClickListener();

        Icons.Icon getIcon();
    }
}
