/*
 * Sets a grid RecyclerView's column count from its width: init reads android:columnWidth and
 * installs a one-span GridLayoutManager, and each onMeasure resets the span count from the width
 * just measured.
 */
package com.welrifen.activity.podcast;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A grid that fits as many columns of android:columnWidth as the width allows, or one column when
 * forceOneColumn is set (list mode).
 */
public class AutofitRecyclerView extends RecyclerView {

	public boolean forceOneColumn = false;
	private GridLayoutManager manager;
	/**
	 * -1 means no width was given, and the grid keeps one column.
	 */
	private int columnWidth = -1;

	public AutofitRecyclerView(Context context) {
		super(context);
		init(context, null);
	}

	public AutofitRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public AutofitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// A one-entry attribute array, so index 0 is columnWidth; a missing attribute yields
			// -1.
			TypedArray array = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.columnWidth });
			columnWidth = array.getDimensionPixelSize(0, -1);
			array.recycle();
		}
		manager = new GridLayoutManager(context, 1);
		setLayoutManager(manager);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// The span count needs the measured width, so it is set after super.onMeasure; e.g. 1080
		// px over 320 px columns gives 3, and a width under 320 still gives 1 through Math.max.
		super.onMeasure(widthSpec, heightSpec);
		int spanCount = 1;
		if (!forceOneColumn && columnWidth > 0) {
			spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
		}
		manager.setSpanCount(spanCount);
	}
}
