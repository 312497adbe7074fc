package com.welrifen.util;

import android.content.Context;
import android.content.res.Configuration;

public class DisplayUtil {

	/**
	 * True when the screen size class (Configuration.SCREENLAYOUT_SIZE_*) is the given one.
	 */
	public static boolean isScreenSize(Context context, int screenSize) {
		int layout = context.getResources().getConfiguration().screenLayout;
		// screenLayout holds other flags too; the mask keeps only the size bits.
		return (layout & Configuration.SCREENLAYOUT_SIZE_MASK) == screenSize;
	}
}
