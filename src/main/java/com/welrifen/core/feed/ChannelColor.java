/*
 * Derives a channel's theme colours from its artwork or, when there is no artwork, from a colour
 * generated from the channel id. getNormal returns the base colour; getVibrant and getDark scale
 * its HSV brightness by 1.5 and 0.8 through adjustColor. Only the artwork path caches its result
 * in baseColor; the generated path is recomputed on each call.
 */
package com.welrifen.core.feed;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welrifen.util.ColorGenerator;
import com.welrifen.util.LOG;
import com.welrifen.util.MaterialUtil;

public class ChannelColor {
	// lazily created colors
	private static int BASE_COLOR_NOT_ATTEMPTED = -1;
	private static int BASE_COLOR_UNKNOWN = 0;
	private int baseColor = BASE_COLOR_NOT_ATTEMPTED;
	private final Channel channel;
	ChannelColor(Channel channel) {
		this.channel = channel;
	}
	
	public int getDark() {
		return getColor(MaterialUtil.SwatchType.VibrantDark);
	}
	
	public int getNormal() {
		return getBaseColor();
	}
	
	public int getVibrant() {
		return getColor(MaterialUtil.SwatchType.Vibrant);
	}
	
	private int getColor(MaterialUtil.SwatchType swatchType) {
		int color;

		// derived swatches brighten or darken the base color
		if (swatchType == MaterialUtil.SwatchType.Vibrant) {
			color = adjustColor(getNormal(), 1.5f);
		} else if (swatchType == MaterialUtil.SwatchType.VibrantDark) {
			color = adjustColor(getNormal(), 0.8f);
		} else {
			color = getBaseColor();
		}

		return color;
	}


	private int getBaseColor() {

		int calculatedBaseColor = 0;

		// Passing false asks for the shared bitmap rather than a copy, since the bitmap is only
		// read here.
		Bitmap bitmap = channel.getImage().getImageBitmap(false);
		
		if (bitmap == null) {
			ColorGenerator generator = new ColorGenerator();
			
		    // generate some visually distinctive colors
		    String randomColor = generator.getColor((int) channel.getId());
		    int baseColor = Color.parseColor(randomColor);
		    calculatedBaseColor = adjustColor(baseColor, 0.85f);
		} else {
			calculatedBaseColor = getBaseColorFromBitmap(bitmap);
		}
		return calculatedBaseColor;
	}
	
	private int getBaseColorFromBitmap(Bitmap bitmap) {
		if (baseColor == BASE_COLOR_NOT_ATTEMPTED) {
		
			// calculate the base color for the image -- this is VERY expensive so only do once
			baseColor = BASE_COLOR_UNKNOWN;
			try {
				baseColor = MaterialUtil.getColorFromPallete(MaterialUtil.SwatchType.VibrantDark, bitmap);
			} catch (IllegalArgumentException e) {
				// we can have a defunct bitmap 
				LOG.w(this, "Cannot generate palette: " + e.toString());
			}
			if (baseColor == BASE_COLOR_UNKNOWN) {
				baseColor = MaterialUtil.getDominantColorByScaling(bitmap);
			}
	
			// if too light, use a grey color instead
			double darkness = MaterialUtil.getColorDarkness(baseColor);
			// Darkness under 0.15 counts as too light, so that artwork falls back to plain grey.
			if (darkness < .15) {
				LOG.d(MaterialUtil.class, "Too light, using default grey - darkness: " + darkness);
				baseColor = Color.GRAY;
			}		
		}
		return baseColor;
	}
	
    /**
     * Multiplies only the HSV value (brightness) by the factor and keeps hue and saturation; e.g.
     * value 0.5 with factor 0.8 becomes 0.4.
     */
    public static int adjustColor(int origColor, float divider) {
        final float[] hsv = new float[3];
        Color.colorToHSV(origColor, hsv);
        hsv[2] *= divider;
        return Color.HSVToColor(hsv);
    }
}
