/*
 * Builds and caches one channel's thumbnail at a fixed pixel size. getDrawable locks on the owning
 * channel, makes sure the shared warning-icon fallback exists, and then reuses the soft-referenced
 * drawable or builds a new one. createDrawable tries an existing custom image first, then the feed
 * image decoded to the thumbnail size, then a media-type default icon, and falls back to the
 * shared icon on OutOfMemoryError.
 */
package com.torvenex.rss;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.torvenex.android.welrifen.Flurry;
import com.torvenex.android.util.AndroidUtil;
import com.torvenex.android.util.ImageUtil;
import com.torvenex.android.util.LOG;
import com.torvenex.external.R;

import java.lang.ref.SoftReference;

public class RssChannelDrawable {
	/**
	 * Shared by every instance and created lazily from the first Context passed in.
	 */
	private static Drawable defaultDrawable = null;

	private RssChannel channel = null;
	/**
	 * When the collector clears this under memory pressure, get() returns null and the next cached
	 * call rebuilds the drawable.
	 */
	private SoftReference<Drawable> drawableRef = new SoftReference<Drawable>(null);
	private int thumbnailSize;

	public RssChannelDrawable(RssChannel channel, int thumbnameSize) {
		this.channel = channel;
		this.thumbnailSize = thumbnameSize;
	}

	void resetDrawable() {
		this.drawableRef = new SoftReference<Drawable>(null);
	}

	public Drawable getDrawable(Context context, boolean useCache) {
		synchronized (this.channel) {
			// Runs first so the fallback exists before createDrawable might need it in its
			// OutOfMemoryError handler.
			this.getDefaultDrawable(context);

			Drawable drawable;
			if (useCache) {
				drawable = this.drawableRef.get();
				if (drawable == null) {
					drawable = this.createDrawable(context);
					this.drawableRef = new SoftReference<Drawable>(drawable);
				}
			} else {
				// The uncached path leaves the stored reference untouched.
				drawable = createDrawable(context);
			}

			return drawable;
		}
	}

	private Drawable createDrawable(Context context) {
		Drawable drawable;
		try {
			if (this.channel.getImage().isCustomDrawableSpecified()) {
				drawable = Drawable.createFromPath(this.channel.getImage().getCustomImageFilename());
			} else if (this.isDrawableSpecified()) {
				drawable = new BitmapDrawable(ImageUtil.decodeSampledBitmapFromFile(this.channel.getImage()
						.getImageFilename(), this.thumbnailSize, this.thumbnailSize));
			} else {
				//
				// Default icon guessed from the media type, or theme icon
				//
				drawable = AndroidUtil.makeDrawable(context, this.channel.getGuessedResourceId());
			}
		} catch (OutOfMemoryError e) {
			Flurry.onEvent("Never happens, OOM creating feed thumb");
			LOG.e(this, "Creating default drawable for feed: " + this.channel.getUrl(), e);
			// If we cant make a drawable, just return this
			drawable = defaultDrawable;
		}
		return drawable;
	}

	private boolean isDrawableSpecified() {
		return this.channel.getImage().getImageUrl().length() > 0;
	}

	// One reference for all image drawables (alert icon)
	private Drawable getDefaultDrawable(Context context) {
		if (defaultDrawable == null) {
			defaultDrawable = AndroidUtil.makeDrawable(context, R.drawable.dialog_warning_128x128);
		}
		return defaultDrawable;
	}
}
