/*
 * Action bar bound to the top header row.
 */
package com.welrifen.header;

import android.view.View;

import com.torvenex.android.applications.welrifen.v1_0.R;

import java.util.List;

public class ActionBarMain extends ActionBar {

	public ActionBarMain(View parentView,
			List<ActionButton> actionButtons) {
		
		super(parentView, actionButtons);
	}

	@Override
	int getLayoutId() { return R.id.LinearLayoutHeaderTop; }
}
