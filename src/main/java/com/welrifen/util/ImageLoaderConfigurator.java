/*
 * Configures the Universal Image Loader singleton and supplies per-request display options.
 * initialize must run once, before any image loads, to set up disk and memory caches capped at 240
 * by 240 pixels. getImageOptions then builds options that read from and write to those caches.
 * getCachedImageUrl forms the size-suffixed key for a URL.
 */
package com.welrifen.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.welrifen.core.feed.Channel;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ImageLoaderConfigurator {
    /**
     * Edge length in pixels for cached images, used for the disk and memory limits and in the
     * cache key.
     */
    public static final int LARGEST_IMAGE_SIZE = 240;
    public final static int FADE_IN_DELAY_MILLIS = 250;

    /**
     * The result depends only on fadeIn, which adds a 250 ms fade-in displayer to otherwise
     * identical options. RGB_565 stores 2 bytes per pixel, half of ARGB_8888, and power-of-two
     * sampling shrinks images by factors of 2, 4, 8 and so on during decode.
     */
    public static DisplayImageOptions getImageOptions(Channel channel, boolean fadeIn) {
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        if (fadeIn) {
            imageOptions = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(FADE_IN_DELAY_MILLIS))
                    .build();
        }
        return imageOptions;
    }

    /**
     * Initializes the universal image loader library.
     */
    public static void initialize(Context context) {
        // Disk entries expire after 60 * 60 * 24 * 60 = 5184000 seconds, which is 60 days. The
        // null means no reserve directory, and MD5 hashes of the URLs become the file names.
        LimitedAgeDiscCache discCache = new LimitedAgeDiscCache(StorageUtils.getCacheDirectory(context), null, new Md5FileNameGenerator(), 60 * 60 * 24 * 60);
        discCache.setCompressFormat(Bitmap.CompressFormat.JPEG);

        // Three loader threads run just below normal priority and the newest requests are served
        // first. Only one size of each image stays in memory, and the memory cache may take 15
        // percent of the app's available memory.
        ImageLoaderConfiguration config =
            new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .threadPoolSize(3)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(discCache)
                .diskCacheExtraOptions(ImageLoaderConfigurator.LARGEST_IMAGE_SIZE, ImageLoaderConfigurator.LARGEST_IMAGE_SIZE, null)
                .memoryCacheExtraOptions(ImageLoaderConfigurator.LARGEST_IMAGE_SIZE, ImageLoaderConfigurator.LARGEST_IMAGE_SIZE)
                .memoryCacheSizePercentage(15)
                .build();

        ImageLoader.getInstance().init(config);
        // Turns off the library's own log output.
        L.writeLogs(false);
    }

    /**
     * Gets the cache key of the image at the given url,
     * sized to LARGEST_IMAGE_SIZE.
     */
    public static String getCachedImageUrl(String imageUrlToLoad) {
        // Example: "cover.jpg" becomes "cover.jpg_240x240".
        final String imageKey = imageUrlToLoad + "_" + LARGEST_IMAGE_SIZE + "x" + LARGEST_IMAGE_SIZE;
        return imageKey;
    }
}
