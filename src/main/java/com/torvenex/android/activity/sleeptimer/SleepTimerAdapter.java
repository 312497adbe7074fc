/*
 * Builds the sleep timer choices: a cancel row, then six durations in rising order, from 15
 * minutes to 2 hours.
 */
package com.torvenex.android.activity.sleeptimer;

import android.content.Context;

import com.aocate.prestoclient.R;
import com.torvenex.android.activity.simpleselector.SimpleMenuRow;
import com.torvenex.android.activity.simpleselector.SimpleMenuRowAdapter;

public class SleepTimerAdapter extends SimpleMenuRowAdapter {

	public SleepTimerAdapter(Context context) {
		super(context);
	}

	@Override
	public void addRows() {
		// Cancel comes first with its own icon; the duration rows share one icon and pass no id,
		// so they differ only by label and position.
		addRow(new SimpleMenuRow("Cancel Timer", "", R.drawable.edit_clear_64x64));

		addRow(new SimpleMenuRow("15 minutes", "", R.drawable.resources_time_graph_icon));
		addRow(new SimpleMenuRow("30 minutes", "", R.drawable.resources_time_graph_icon));
		addRow(new SimpleMenuRow("45 minutes", "", R.drawable.resources_time_graph_icon));
		addRow(new SimpleMenuRow("1 hour", "", R.drawable.resources_time_graph_icon));
		addRow(new SimpleMenuRow("1.5 hours", "", R.drawable.resources_time_graph_icon));
		addRow(new SimpleMenuRow("2 hours", "", R.drawable.resources_time_graph_icon));
	}
}
