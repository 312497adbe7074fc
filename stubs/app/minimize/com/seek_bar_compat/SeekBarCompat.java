package app.minimize.com.seek_bar_compat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for the SeekBarCompat library (not served by any registry): a plain SeekBar.
 */
public class SeekBarCompat extends SeekBar {

	public SeekBarCompat(Context context) {
		super(context);
	}

	public SeekBarCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SeekBarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
