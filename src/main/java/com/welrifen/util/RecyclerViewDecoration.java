/*
 * Adds the same fixed spacing around every item of a RecyclerView, converting dp to pixels on each
 * layout pass.
 */
package com.welrifen.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spacing around each item of a list or grid, in dp.
 */
public class RecyclerViewDecoration extends RecyclerView.ItemDecoration {

	/**
	 * All four values are in dp, not pixels.
	 */
	private int leftPadding;
	private int topPadding;
	private int rightPadding;
	private int bottomPadding;

	/**
	 * The arguments follow the order of Rect: left, top, right, bottom.
	 */
	public RecyclerViewDecoration(int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
		this.leftPadding = leftPadding;
		this.topPadding = topPadding;
		this.rightPadding = rightPadding;
		this.bottomPadding = bottomPadding;
	}

	/**
	 * The offsets are read afresh in getItemOffsets, so a new value is used the next time the list
	 * lays out its items.
	 */
	public void setLeftPadding(int leftPadding) {
		this.leftPadding = leftPadding;
	}

	public void setRightPadding(int rightPadding) {
		this.rightPadding = rightPadding;
	}

	public void setBottomPadding(int bottomPadding) {
		this.bottomPadding = bottomPadding;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Each item gets both top and bottom offsets, so two neighbours are separated by their
		// sum, e.g. top 4 plus bottom 4 makes 8 dp.
		outRect.set(dp(view, leftPadding), dp(view, topPadding), dp(view, rightPadding), dp(view, bottomPadding));
	}

	private int dp(View view, int value) {
		// The dp value is multiplied by the display density and truncated, e.g. 5 dp at density
		// 1.5 gives 7.5, which becomes 7 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, view.getResources().getDisplayMetrics());
	}
}
