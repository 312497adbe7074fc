package com.welrifen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView kept square. The snap method says which measured side sets the size.
 */
public class SquareImageView extends ImageView {

	public enum SnapMethod {
		/** the smaller of the measured width and height (the one that fits) */
		DYNAMIC
	}

	private SnapMethod snapMethod = SnapMethod.DYNAMIC;

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSnapMethod(SnapMethod snapMethod) {
		this.snapMethod = snapMethod;
		// Asks for a new layout so onMeasure runs again.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super applies the measure specs first; the square is taken from its result.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// DYNAMIC: a side measured as 0 (no room given) does not count.
		int size = (width == 0 || height == 0) ? Math.max(width, height) : Math.min(width, height);
		// E.g. 300 by 200 gives 200 by 200, and 0 by 200 also gives 200 by 200.
		setMeasuredDimension(size, size);
	}
}
