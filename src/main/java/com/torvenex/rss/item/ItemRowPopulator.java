/*
 * Fills a reused item-row view from an RssItem: titles, channel header and image, details line,
 * download state, error link, flag icons, consumption bar and play icon. populateView sets the
 * whole row and begins with populateChangeables, which covers only the parts that change with
 * download, error and playback state, so it can also refresh a row already shown. Ids passed to
 * hideResource are hidden last in both methods.
 */
package com.torvenex.rss.item;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvenex.android.activity.applicationlog.ApplicationLogEntryViewActivity;
import com.torvenex.android.welrifen.themes.Themes;
import com.torvenex.android.mediaplayer.MediaPlayerController;
import com.torvenex.android.util.AndroidUtil;
import com.torvenex.external.R;
import com.torvenex.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Fills an item row view with the data of an RssItem.
 */
public class ItemRowPopulator {

	/**
	 * Layout ids to hide in each populated row; a duplicate id just hides the same view twice.
	 */
	private List<Integer> resourcesToHide = new ArrayList<Integer>(); 
	
	public void hideResource(int resourceId) {
		resourcesToHide.add(resourceId);
	}

	/**
	 * Because rows are reused, each optional part is set visible or gone on every call rather than
	 * only shown when needed.
	 */
	public void populateView(final View v, final RssItem item, boolean showProgressBar,boolean showHeader, boolean showChannelImage, boolean showDragIcon, final Activity activity) {
		populateChangeables(v, item);
		AndroidUtil.setVisibility(v,R.id.LinearLayoutChannelHeader,showHeader);
		AndroidUtil.setVisibility(v,R.id.FrameLayoutChannelImageInItem,showChannelImage);
		if(showHeader) {
			TextView title = (TextView) v.findViewById(R.id.textViewChannelTitle);
			title.setText(item.getChannel().getTitleOrNickname());
			ImageView drawable = (ImageView) v.findViewById(R.id.ChannelImageInItemHeader);
			drawable.setImageDrawable(item.getChannel().getDrawableSmall().getDrawable(v.getContext(),true));
		}
		if(showChannelImage) {
			ImageView drawable = (ImageView) v.findViewById(R.id.ChannelImageInItem);
			drawable.setImageDrawable(item.getChannel().getDrawableSmall().getDrawable(v.getContext(),true));
		}
		AndroidUtil.setVisibility(v, R.id.icon, showDragIcon);
		TextView itemTitle = (TextView) v.findViewById(R.id.textViewItemTitle);
		// With the drag icon shown the title gets one line, otherwise two.
		itemTitle.setMaxLines(showDragIcon ? 1 : 2);
		
		TextView textViewItemTitle = (TextView) v.findViewById(R.id.textViewItemTitle);
		textViewItemTitle.setText(item.getTitleForDisplay());
		updateItemDetails(v, item);
		Themes.setRowStyle(v);
		Button buttonContextIcon = (Button) v.findViewById(R.id.ImageButtonItemContext);
		Themes.setRowStyle(buttonContextIcon);
		
		ImageView imageViewVerticalDivider = (ImageView) v.findViewById(R.id.ImageViewVerticalDivider);
		Themes.setVerticalDividerStytle(imageViewVerticalDivider);
		
		// Without an activity there is nothing to open a context menu on, so the context button is
		// removed.
		if(activity != null) {
			buttonContextIcon.setVisibility(View.VISIBLE);
			buttonContextIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						activity.openContextMenu(v);
					}
			});
		} else {
			buttonContextIcon.setVisibility(View.GONE);
		}
		// Runs last so registered ids stay hidden even where the steps above made them visible.
		applyHiddenResources(v);
	}

	private void applyHiddenResources(View v) {
		for(int resourceToHide:resourcesToHide) {
			AndroidUtil.setVisibility(v, resourceToHide, false);
		}
	}

	
	/**
	 * Appends parts to the relative publication date, joined by maybeAddSlash; news items show the
	 * date only. With date "A", size "B", no extension and duration "C", the result is "A / B /
	 * C".
	 */
	public static void updateItemDetails(View v, RssItem item) {
		String itemDetails = item.getPubDateRelative();
		if(item.getType() != RssItem.ItemTypes.NEWS) {
			String filename = item.getFilename();
			String filesize = FileUtil.getPrettyFilesize(item.getLength());
			// When the stored length gives the unknown-size text and the file is on disk, the size
			// is read from the file itself.
			if(filesize.equals("Size ??")) {
				if(item.isOnDisk()) {
					filesize = FileUtil.getPrettyFilesize(String.valueOf(new File(filename).length()));
				}
			}
			if(filesize.length() > 0) {
				itemDetails += maybeAddSlash(itemDetails)+filesize;
			}
			String extension = FilenameUtils.getExtension(filename);
			if(extension.length() > 0) {
				itemDetails += maybeAddSlash(itemDetails)+extension;
			}
			if(item.getDuration().length() > 0) {
				itemDetails += maybeAddSlash(itemDetails)+item.getDuration();
			}
		}
		TextView textViewItemDetails = (TextView) v.findViewById(R.id.textViewItemDetails);
		textViewItemDetails.setText(itemDetails);
	}

	/**
	 * Gives the separator only when text already precedes it, so a part added to an empty date
	 * starts the line without a slash.
	 */
	private static String maybeAddSlash(String result) {
		return(result.length() > 0 ? " / " : "");
	}

	/**
	 * Checks the list passed in, not this populator's own list; an empty list gives false.
	 */
	public boolean isHide(List<Integer> resourcesToHide, int resource) {
		boolean hide = false;
		for(int resourceToHide:resourcesToHide) {
			if(resource == resourceToHide) {
				hide = true;
				break;
			}
		}
		return hide;
	}

	/**
	 * Sets only parts that change with item state and playback, so it can be called repeatedly on
	 * a row already on screen.
	 */
	public void populateChangeables(final View v, final RssItem item) {
		ImageView imageViewDownloadState = (ImageView) v.findViewById(R.id.ImageViewDownloadState);

		RssItem.States state = item.getState();
		ItemAction itemAction = ItemActionBuilder.getItemAction(v.getContext(),item,state,null,v); 
		// Lets a subclass adjust the action before its description and image are shown; here it
		// does nothing.
		postProcessItemAction(itemAction);


		TextView textViewItemState = (TextView) v.findViewById(R.id.textViewItemUpdateStatus);
		textViewItemState.setText(itemAction.getDescription());
		Themes.applyTextAppearance(textViewItemState, R.style.Row_Secondary_Dark);
		imageViewDownloadState.setImageResource(itemAction.getImageResourceId());


		TextView textViewFeedStatus = (TextView) v.findViewById(R.id.TextViewItemError);
		// Cleared first because a reused row may still carry an earlier item's error link.
		textViewFeedStatus.setText("");
		textViewFeedStatus.setOnClickListener(null);
		textViewFeedStatus.setClickable(false);
		if (item.getLastLogEntry() != null) {
			textViewFeedStatus.setText(R.string.update_or_download_error);
			textViewFeedStatus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View clicked) {
					// The log entry is handed over through a static init call before the activity
					// starts, not through the intent.
					ApplicationLogEntryViewActivity.init(item.getLastLogEntry());
					v.getContext().startActivity(new Intent(v.getContext(), ApplicationLogEntryViewActivity.class));
				}
			});
		} else {
			Themes.applyTextAppearance(textViewFeedStatus, R.style.Row_Secondary_Dark);
		}

		ImageView imageViewExpiredIcon = (ImageView) v.findViewById(R.id.ImageViewPinnedIcon);
		if (item.isExpired()) {
			imageViewExpiredIcon.setVisibility(View.VISIBLE);
		} else {
			imageViewExpiredIcon.setVisibility(View.GONE);
		}

		ImageView imageViewForceDownload = (ImageView) v.findViewById(R.id.ImageViewForceDownload);
		if (item.isForceDownload()) {
			imageViewForceDownload.setVisibility(View.VISIBLE);
		} else {
			imageViewForceDownload.setVisibility(View.GONE);
		}

		populateProgressBar(v, item);
		
		ImageView imageViewPlayIcon = (ImageView) v.findViewById(R.id.ImageViewPlayIcon);
		// The icon shows only for the player's current item while playing or paused.
		RssItem currentItem = MediaPlayerController.instance().getCurrentItem();
		if(currentItem != null) {
			if(currentItem.equals(item)) {
				MediaPlayerController.PlayState playState = MediaPlayerController.instance().getState();
				if(playState == MediaPlayerController.PlayState.PLAYING) {
					imageViewPlayIcon.setImageResource(R.drawable.media_player_play_small);
					imageViewPlayIcon.setVisibility(View.VISIBLE);
				} else if(playState == MediaPlayerController.PlayState.PAUSED) {
					imageViewPlayIcon.setImageResource(R.drawable.media_player_pause_small);
					imageViewPlayIcon.setVisibility(View.VISIBLE);
				} else {
					imageViewPlayIcon.setVisibility(View.GONE);
				}
			} else {
				imageViewPlayIcon.setVisibility(View.GONE);
			}
		} else {
			imageViewPlayIcon.setVisibility(View.GONE);
		}
		// Applied again because this method also runs without populateView.
		applyHiddenResources(v);
	}


	public void postProcessItemAction(ItemAction itemAction) {
	}


	/**
	 * Consumed states other than these three leave the strip and bar as the reused row had them.
	 */
	private void populateProgressBar(View v,RssItem item) {
		LinearLayout linearLayoutPlayState = (LinearLayout) v.findViewById(R.id.LinearLayoutPlayState);
		ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.ProgressBarListen); 
		if(item.getConsumedState() == RssItem.ConsumedStates.NEW) {
			AndroidUtil.setVisibility(v, R.id.FrameLayoutProgressBar, false);
			linearLayoutPlayState.setBackgroundResource(R.color.item_state_new_blue);
		} else if(item.getConsumedState() == RssItem.ConsumedStates.IN_PROGRESS) {
			AndroidUtil.setVisibility(v, R.id.FrameLayoutProgressBar, true);
			linearLayoutPlayState.setBackgroundResource(R.color.item_state_in_progress_green);
			// The maximum is set first because ProgressBar clamps progress to the current maximum.
			progressBar.setMax(item.getPlayMaxPosition());
			progressBar.setProgress(item.getPlayPosition());
		} else if(item.getConsumedState() == RssItem.ConsumedStates.DONE) {
			AndroidUtil.setVisibility(v, R.id.FrameLayoutProgressBar, false);
			linearLayoutPlayState.setBackgroundResource(R.color.item_state_done_grey);
		}
	}

}
