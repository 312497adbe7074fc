package com.welrifen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtil {

    public static final int THUMBNAIL_DIMENSION_MEDIUM = 256;

    private ImageUtil() { }

    public static void compressImage(String inFilename, String outFilename, long desiredSize) {
        // desiredSize is narrowed to int and used as both required width and height.
        Bitmap bitmap = decodeSampledBitmapFromFile(inFilename, (int) desiredSize, (int) desiredSize);
        if (bitmap == null) {
            LOG.e(ImageUtil.class, "Error decoding image: " + inFilename);
            return;
        }
        OutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(outFilename);
            // A failed decode has already returned above, so bitmap is not null here.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        } catch (IOException e) {
            LOG.e(ImageUtil.class, "Error compressing image: " + e.toString());
        } finally {
            try { fileOutputStream.close(); } catch (Exception e) { /* ignore */ }
        }
    }

    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads dimensions into options without allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filename, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The sample size is taken from the shorter side, e.g. a 1024x768 image with a required
        // 256 gives round(768/256) = 3.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

}
