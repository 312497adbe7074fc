/*
 * Produces a blurred copy of a bitmap. The bitmap is first shrunk to 64 by 64 pixels, ignoring its
 * aspect ratio, and then the RenderScript intrinsic blur runs over it. The small 64 by 64 result
 * is what gets returned.
 */
package com.welrifen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class ImageBlurifier
{
    public Bitmap blurify(Context context, Bitmap mSourceBitmap)
    {
        int downScale = 64;
        Bitmap bitmapDownScaled = Bitmap.createScaledBitmap(mSourceBitmap, downScale, downScale, false);

        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmapDownScaled);
        // The output matches the square scaled input and uses 4 bytes per pixel, the U8_4 element
        // the blur script was created with.
        Bitmap outputBitmap = Bitmap.createBitmap(bitmapDownScaled.getHeight(), bitmapDownScaled.getWidth(), Bitmap.Config.ARGB_8888);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        // A radius of 8 on a 64-pixel image blurs heavily; the intrinsic accepts radii up to 25.
        theIntrinsic.setRadius(8f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);

        return outputBitmap;
    }
}
