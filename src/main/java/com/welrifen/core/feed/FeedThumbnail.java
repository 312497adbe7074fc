/*
 * Starts a channel's thumbnail load, paints an optional background view with the channel's normal
 * colour, and offers static finders for the thumbnail-related views by resource id.
 */
package com.welrifen.core.feed;

import android.view.View;
import android.widget.ImageView;

import com.welrifen.util.AndroidUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class FeedThumbnail
{

    public void populate(Channel channel, ImageView imageViewThumbnail, ImageView imageViewFeedType, View viewBackGround, FeedImageLoader.IFeedImageLoaderListener feedImageLoaderListener) {
        // FeedImageLoader has no fields, so a fresh instance per call loses nothing; the load
        // state lives in the thumbnail view's tag.
        new FeedImageLoader().loadImage(channel, imageViewThumbnail, imageViewFeedType, feedImageLoaderListener);

        if (viewBackGround != null)
            viewBackGround.setBackgroundColor(channel.getColor().getNormal());
    }

    public static View findBackgroundImageView(View view) {
        return view.findViewById(R.id.LayoutThumbnailBackground);
    }

    public static ImageView findFeedImageView(View view) {
        return (ImageView)view.findViewById(R.id.ImageViewFeedThumbnail);
    }

    public static ImageView findFeedTypeImageView(View view) {
        return (ImageView)view.findViewById(R.id.ImageViewFeedType);
    }

    /**
     * Converts dp to pixels for the view's resources and pads the feed-type icon equally on all
     * four sides.
     */
    public void setPadding(View view, int dp) {
        ImageView imageView = findFeedTypeImageView(view);
        int padding = AndroidUtil.getPixelFromDensity(view.getResources(), dp);
        imageView.setPadding(padding, padding, padding, padding);
    }
}
