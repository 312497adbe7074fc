/*
 * Draws a line of centered white text over a seek bar. setText stores the text, shortened if it is
 * too long. On the first draw the text position is worked out from the canvas clip bounds and
 * cached; it is not worked out again until resetLayout is called.
 */
package com.torvenex.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class TextSeekBar extends SeekBar {

    /**
     * Longer text is cut to this many characters and then "..." is added, so the stored text is at
     * most 33 characters.
     */
    private static int MAX_TEXT_SIZE = 30;
    
    private String text = "";
    private int fontSize = 13;
    
    private boolean posInitialized = false;
    private int xPos = 0;
    private int yPos = 0;

    private Paint paint = new Paint();

    public TextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        float scale = context.getResources().getDisplayMetrics().density;

        // fontSize is multiplied by screen density, so 13 at density 2 gives 26-pixel text.
        paint.setTextSize(fontSize * scale);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setShadowLayer(1.5f, 1, -1, 0xFF555555);
        paint.setColor(Color.WHITE);
    }

    public String getText() {
        return text;
    }
    
    public void setText(String text) {
        // For example, a 40-character string becomes its first 30 characters plus "...". A null
        // argument throws.
        this.text = (text.length() > MAX_TEXT_SIZE) ? text.substring(0, MAX_TEXT_SIZE) + "..." : text;
    }
    
    /**
     * Call this after the bar's size changes, so the next onDraw recomputes the cached position.
     */
    public void resetLayout() {
        posInitialized = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!posInitialized) {
            Rect clipBounds = canvas.getClipBounds();
            xPos = (clipBounds.right - clipBounds.left) / 2;
            // The unscaled fontSize is added before halving, which moves the baseline below the
            // vertical center. With a clip height of 48 and fontSize 13, integer division gives
            // (48+13)/2 = 30. With CENTER alignment, xPos is half the width, for example 100 for a
            // width of 200.
            yPos = ((clipBounds.bottom - clipBounds.top + fontSize) / 2); 
            posInitialized = true;
        }

        canvas.drawText(text, xPos, yPos, paint); 
    }

}
