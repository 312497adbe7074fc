package com.torvenex.android.mediaplayer;

import android.content.Context;

import com.aocate.prestoclient.R;
import com.torvenex.android.activity.simpleselector.SimpleMenuRow;
import com.torvenex.android.activity.simpleselector.SimpleMenuRowAdapter;

/**
 * Provides the menu rows of the switch view selector,
 * in this order: gone, small, large.
 */
public class SwitchViewAdapter extends SimpleMenuRowAdapter {

	/**
	 * Row positions 0, 1 and 2 stand for gone, small and large, so changing the order changes what
	 * each choice does.
	 */
	public SwitchViewAdapter(Context context) {
		super(context);
	}

	@Override
	public void addRows() {
		addRow(new SimpleMenuRow("Gone", "", R.drawable.dialog_information_64x64));
		addRow(new SimpleMenuRow("Small", "", R.drawable.dialog_information_64x64));
		addRow(new SimpleMenuRow("Large", "", R.drawable.dialog_information_64x64));
	}
}
