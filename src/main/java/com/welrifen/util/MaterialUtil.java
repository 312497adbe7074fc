package com.welrifen.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;

public class MaterialUtil {
    public enum SwatchType {Vibrant, VibrantDark, VibrantLight, Muted, MutedDark, MutedLight}

    private MaterialUtil() {
    }

    /**
     * Returns 0 when the image has no swatch of the requested type, so callers cannot tell a
     * missing swatch from a fully transparent black.
     */
    public static int getColorFromPallete(SwatchType swatchType, Bitmap bm) {
        Palette p = Palette.generate(bm);
        Palette.Swatch swatch = null;

        if (swatchType == SwatchType.Vibrant) {
            swatch = p.getVibrantSwatch();
        } else if (swatchType == SwatchType.VibrantDark) {
            swatch = p.getDarkVibrantSwatch();
        } else if (swatchType == SwatchType.VibrantLight) {
            swatch = p.getLightVibrantSwatch();
        } else if (swatchType == SwatchType.Muted) {
            swatch = p.getMutedSwatch();
        } else if (swatchType == SwatchType.MutedDark) {
            swatch = p.getDarkMutedSwatch();
        } else if (swatchType == SwatchType.MutedLight) {
            swatch = p.getLightMutedSwatch();
        }

        return ((swatch != null) ? swatch.getRgb() : 0);
    }

    /**
     * Returns a color based on the dominant color in the image bitmap passed in.
     * This works by downscaling the image to a 1x1 image and returning the single color.
     * This is typically good enough
     *
     * @param bm - the bitmap to test
     * @return - the dominant color
     */
    public static int getDominantColorByScaling(Bitmap bm) {
        // Filtered scaling averages all pixels into one, e.g. a half red, half blue image gives a
        // purple.
        final Bitmap bitmap = Bitmap.createScaledBitmap(bm, 1, 1, true);
        final int color = bitmap.getPixel(0, 0);
        return color;
    }

    /**
     * Returns a double between 0 & 1, based on how dark a particular color is
     *
     * @param color - the color to test
     */
    public static double getColorDarkness(final int color) {
        // Weights 0.299/0.587/0.114 are the Rec. 601 luma; white gives 0, black gives 1, pure
        // green about 0.41.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness;
    }
}
