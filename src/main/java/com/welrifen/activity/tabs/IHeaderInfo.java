/*
 * Describes a header: primary and status text, action buttons built for an activity and Tabs, and
 * a click listener for a field.
 */
package com.welrifen.activity.tabs;

import android.app.Activity;
import android.view.View;

import com.welrifen.header.ActionButton;

import java.util.List;

public interface IHeaderInfo {
	String getPrimaryHeaderText();
	String getStatusText();
	List<ActionButton> getActionButtons(Activity context, Tabs tabs);
	View.OnClickListener getOnClickListener(Activity context, View field);
}
