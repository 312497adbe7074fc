/*
 * Turns each speed entry string from VariableSpeedIncrementer into a row, in array order.
 */
package com.torvenex.android.mediaplayer;

import android.content.Context;

import com.torvenex.android.activity.simpleselector.SimpleMenuRow;
import com.torvenex.android.activity.simpleselector.SimpleMenuRowAdapter;

public class VariableSpeedSelectorAdapter extends SimpleMenuRowAdapter {

	public VariableSpeedSelectorAdapter(Context context) {
		super(context);
	}

	@Override
	public void addRows() {
		// context is the inherited field; each row gets its index i, and an empty array adds no
		// rows.
		String[] variableSpeedEntries = VariableSpeedIncrementer.getVariableSpeedEntries(context);
		for(int i=0; i<variableSpeedEntries.length; i++) {
			addRow(new SimpleMenuRow(variableSpeedEntries[i], "", i));
		}
	}
}
