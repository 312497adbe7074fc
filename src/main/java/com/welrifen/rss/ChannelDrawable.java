/*
 * Builds and caches one channel's thumbnail at a fixed pixel size. getDrawable locks on the
 * channel and makes sure the shared fallback drawable exists. It then returns the softly cached
 * drawable or builds a new one. Building tries the custom image first, then the site image scaled
 * to the thumbnail size, then the theme default for the guessed media type. Running out of memory
 * falls back to the shared warning drawable.
 */
package com.welrifen.rss;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.torvenex.android.applications.welrifen.v1_0.R;
import com.torvenex.android.welrifen.Flurry;
import com.torvenex.android.util.AndroidUtil;
import com.torvenex.android.util.ImageUtil;
import com.torvenex.android.util.LOG;

import java.lang.ref.SoftReference;

public class ChannelDrawable {
	/**
	 * Shared by all instances and created on the first getDrawable call.
	 */
	private static Drawable defaultDrawable = null; 
	private Channel channel = null; 			
	/**
	 * A soft reference lets the garbage collector drop the cached bitmap under memory pressure. A
	 * later getDrawable then rebuilds it.
	 */
	private SoftReference<Drawable> drawableRef = new SoftReference<Drawable>(null);  
	private int thumbnailSize;

	public ChannelDrawable( Channel rssChannel, int thumbnailSize) {
		channel = rssChannel;
		this.thumbnailSize = thumbnailSize;
	}
	

	void resetDrawable() {
		drawableRef = new SoftReference<Drawable>(null);
	}

	/**
	 * With useCache false, builds a fresh drawable each time and leaves the cached one untouched.
	 */
	public Drawable getDrawable(Context context, boolean useCache) {
		Drawable drawable = null;		
		synchronized (channel) { // Only 1 thread per channel can create a drawable at a time
			getDefaultDrawable(context);
			
			if (useCache) {
				drawable = drawableRef.get();
				if (drawable == null) {
					drawable = createDrawable(context);
					SoftReference<Drawable> softDrawable = new SoftReference<Drawable>( drawable );
					drawableRef = softDrawable;
				}
			} else {
				drawable = createDrawable(context);
			}
		}
		return drawable;
	}
	
	private Drawable createDrawable(Context context) {
		Drawable drawable;
		try {
			
			// Order is: First custom image, then site image, then our default.
			if (channel.getImage().isCustomDrawableSpecified()) {
				drawable = Drawable.createFromPath(channel.getImage().getCustomImageFilename());
			} else if (isDrawableSpecified()) {
				drawable = new BitmapDrawable(ImageUtil.decodeSampledBitmapFromFile(channel.getImage().getImageFilename(), thumbnailSize, thumbnailSize));
			} else {
				drawable = AndroidUtil.makeDrawable(context, channel.getGuessedResourceId());				
			}
			
		} catch (OutOfMemoryError oom) {
			Flurry.onEvent("Never happens, OOM creating feed thumb");

			LOG.e(this, "Creating default drawable for feed: " + channel.getUrl(), oom);
			// Set earlier by the getDefaultDrawable call in getDrawable, so it is not null here.
			drawable = defaultDrawable;
		}
		
		return drawable;
	}
	
    

	private boolean isDrawableSpecified() {
		return (channel.getImage().getImageUrl().length() > 0);
	}



	private Drawable getDefaultDrawable(Context context) {
		if (defaultDrawable == null) {
			defaultDrawable = AndroidUtil.makeDrawable(context , R.drawable.dialog_warning_128x128);
		}
		return defaultDrawable;
	}


}
