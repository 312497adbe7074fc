/*
 * Loads a channel's thumbnail into an ImageView through Universal Image Loader, and uses that
 * view's tag to record which URL it is currently showing. The first overload wraps the two image
 * views in a FeedViewHolder; the second does the work. It returns early if the URL is already
 * shown. Otherwise it resets the title, tag, bitmap and feed-type icon, then either takes the
 * bitmap from the memory cache or starts an asynchronous display. That display's callbacks set the
 * tag to the URL on success, or blank on failure or cancel. Decoding errors and missing files set
 * the channel's suppression flag, so later calls skip loading.
 */
package com.welrifen.core.feed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.welrifen.util.ImageLoaderConfigurator;
import com.welrifen.util.LOG;
import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileNotFoundException;

public class FeedImageLoader
{
	/**
	 * Load the appropriate feed thumnail icon, and load it if necessary
	 */
	public void loadImage(final Channel channel, ImageView imageViewThumbnail, ImageView imageViewFeedType, final IFeedImageLoaderListener feedImageLoaderListener)
	{
        // Only the thumbnail and feed-type views are set here, so feedTitle stays null and
        // setTitle does nothing on this path.
        FeedViewHolder holder = new FeedViewHolder(imageViewThumbnail);
        holder.feedThumbnail = imageViewThumbnail;
        holder.feedType = imageViewFeedType;

        loadImage(channel, holder, feedImageLoaderListener);
	}

    public void loadImage(final Channel channel, final FeedViewHolder holder, final IFeedImageLoaderListener feedImageLoaderListener) {
        String imageUrlToLoad = channel.getImage().getImageOrCustomUrl();
        // A recycled view bound again to the same URL keeps its image untouched; for example, tag
        // "x" and URL "x" returns at once. An empty URL never matches, so it always goes through
        // the reset below.
        if (!isBlank(imageUrlToLoad) && imageUrlToLoad.equals(getCurrentlyLoadedImageUrl(holder)))
        {
            return;
        }

        setTitle(channel, holder);   // Set the 'no image' placeholder's text
        setThumnbailTag(holder, "");            // Assume the load fails
        // Clearing the old bitmap keeps a recycled view from showing the previous feed's image
        // while the new one loads, or at all if loading is suppressed.
        ensureReusedBitmapIsReset(holder);		// Frees memory
        setFeedTypeImage(channel, holder);
        // A suppressed channel ends here with a blank tag, a null bitmap and just the title and
        // feed-type icon.
        if (!channel.getImage().getSuppressImageLoading())
        {
            // The cast requires the loader to be configured with a FuzzyKeyMemoryCache; any other
            // cache type throws ClassCastException here.
            FuzzyKeyMemoryCache memoryCache = (FuzzyKeyMemoryCache) ImageLoader.getInstance().getMemoryCache();
            // The cache is looked up with the key built by
            // ImageLoaderConfigurator.getCachedImageUrl, not with the raw URL.
            Bitmap cachedBitmap = memoryCache.get(ImageLoaderConfigurator.getCachedImageUrl(imageUrlToLoad));
            if (cachedBitmap != null)
            {
                holder.feedThumbnail.setImageBitmap(cachedBitmap);
                // Recording the URL makes the next bind with the same URL take the early return.
                setThumnbailTag(holder, imageUrlToLoad);
                if (feedImageLoaderListener != null)
                {
                    feedImageLoaderListener.onLoadingAvoided();
                }
            }
            else
            {
                // The callbacks below run later and capture the holder, so they write the tag of
                // whatever view the holder points to when loading ends.
                ImageLoader.getInstance().displayImage(imageUrlToLoad, holder.feedThumbnail, ImageLoaderConfigurator.getImageOptions(channel, true), new ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason reason)
                    {
                        // A decoding error or a FileNotFoundException is treated as permanent, so
                        // the flag stops every later call for this channel's image.
                        if (reason.getType().equals(FailReason.FailType.DECODING_ERROR))
                        {
                            LOG.w(FeedImageLoader.class, "Decoding error: " + reason.getType().name());
                            channel.getImage().setSuppressImageLoading(true);
                        }
                        else if (reason.getCause() instanceof FileNotFoundException)
                        {
                            LOG.w(FeedImageLoader.class, "Failed to load image: "
                                    + reason.getCause().getMessage());
                            channel.getImage().setSuppressImageLoading(true);
                        }
                        else
                        {
                            // Other failures leave the flag unset, so the next bind tries again.
                            LOG.w(FeedImageLoader.class, "Failed to load image: "
                                    + (reason.getCause() != null ? reason.getCause().getMessage() : reason.getType().name()));
                        }

                        // A blank tag ensures a later bind with the same URL is not skipped as
                        // already loaded.
                        setThumnbailTag(holder, "");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        setThumnbailTag(holder, imageUri);
                        if (feedImageLoaderListener != null)
                        {
                            feedImageLoaderListener.onLoadingComplete();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        setThumnbailTag(holder, "");
                    }
                });
            }
        }
    }

    /**
     * The icon comes from channel.getGuessedResourceId(); holders without a feed-type view are
     * left alone.
     */
    void setFeedTypeImage(Channel channel, FeedViewHolder holder) {
        if (holder.feedType != null)
                holder.feedType.setImageResource(channel.getGuessedResourceId());
    }

    void setThumnbailTag(FeedViewHolder feedViewHolder, String tag)
    {
        if (feedViewHolder.feedThumbnail != null)
            feedViewHolder.feedThumbnail.setTag(tag);
    }

    void ensureReusedBitmapIsReset(FeedViewHolder holder)
    {
        holder.feedThumbnail.setImageBitmap(null);
    }

    /**
     * Returns "" when there is no thumbnail view or no tag. The cast assumes the tag was set by
     * setThumnbailTag.
     */
    String getCurrentlyLoadedImageUrl(FeedViewHolder holder)
    {
        String currentImageViewUrl = "";
        if (holder.feedThumbnail != null && holder.feedThumbnail.getTag() != null)
        {
            currentImageViewUrl = (String) holder.feedThumbnail.getTag();
        }
        return currentImageViewUrl;
    }

    /**
     * Marking the title selected lets a TextView set to marquee ellipsizing scroll its text.
     */
    void setTitle(Channel channel, FeedViewHolder holder)
    {
        if (holder.feedTitle != null)
        {
            holder.feedTitle.setText(channel.getTitleOrNickname());
            holder.feedTitle.setSelected(true);
        }
    }

    /**
     * Only an empty string counts as blank; a string of spaces does not.
     */
    private boolean isBlank(String imageUrl)
    {
        return imageUrl.length() <= 0;
    }

    /**
     * Either method may be called per load. onLoadingAvoided means the bitmap came from the memory
     * cache, and onLoadingComplete means the asynchronous load succeeded.
     */
    public interface IFeedImageLoaderListener
    {
        public void onLoadingComplete();
        public void onLoadingAvoided();
    };
}
