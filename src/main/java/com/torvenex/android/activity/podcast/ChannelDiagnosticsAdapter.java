/*
 * Supplies one fixed row for the feed diagnostics screen, a running-diagnostics notice with a
 * please-wait line; addRows adds nothing else.
 */
package com.torvenex.android.activity.podcast;

import android.content.Context;

import com.aocate.prestoclient.R;
import com.torvenex.android.activity.simpleselector.SimpleMenuRow;
import com.torvenex.android.activity.simpleselector.SimpleMenuRowAdapter;

public class ChannelDiagnosticsAdapter extends SimpleMenuRowAdapter {

	public ChannelDiagnosticsAdapter(Context context) {
		super(context);
	}

	@Override
	public void addRows() {
		addRow(new SimpleMenuRow("Running feed diagnostics", "Please wait...", R.drawable.system_users_64x64));
	}
}
