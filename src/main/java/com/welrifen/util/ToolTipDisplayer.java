/*
 * Shows each named tooltip once, tracked by a boolean preference keyed by its name, and keeps
 * tooltips apart in time by a shared last-displayed timestamp. showToolTip asks shouldDisplay,
 * which requires tooltips to be enabled, the idle gap to have passed and the key to be unset.
 * After a tooltip is shown, markDisplayed sets the key and refreshes the timestamp.
 */
package com.welrifen.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class ToolTipDisplayer {
	public static final String TOOLTIP_MULTI_SELECT = "tooltip_multi_select";
	public static final String TOOLTIP_LAUNCH_CAR_MODE = "tooltip_launch_car_mode";
	public static final String TOOLTIP_HERE_TO_HELP = "tooltip_here_to_help";
	protected static final String TOOLTIPS_LAST_DISPLAYED = "tooltips_last_displayed";
	protected static final boolean DEBUG = false;
	/**
	 * Minimum gap between two tooltips: a check 12 seconds after the last display passes, because
	 * 12000 ms is greater than 10000 ms.
	 */
	protected static int TIME_BETWEEN_DISPLAYS_SECONDS = 10;
    private static final String PREFERENCE_TOOLTIP_ENABLED = "tooltips_enabled";


	public void showToolTip(Context context, View view, View viewToAttachTo, String tipText, String preferenceKey) {
		if (shouldDisplay(context, preferenceKey)) {
			// Without a tooltip container in the layout, nothing is shown and the key stays unset,
			// so the tip can be tried again later.
			ToolTipRelativeLayout toolTipRelativeLayout = (ToolTipRelativeLayout) view.findViewById(R.id.activity_main_tooltipRelativeLayout);

			if (toolTipRelativeLayout != null) {
				ToolTip toolTip = new ToolTip()
						.withText(tipText)
						.withColor(Color.parseColor("#1976D2"))
						.withTextColor(Color.parseColor("#FFFFFF"))
						.withShadow()
						.withAnimationType(ToolTip.AnimationType.FROM_TOP);

				toolTipRelativeLayout.showToolTipForView(toolTip, viewToAttachTo);

				markDisplayed(context, preferenceKey);
	        }
		}
	}

	protected boolean shouldDisplay(Context context, String preferenceKey) {
		boolean shouldDisplay = true;

    	//in debug mode on the development version, always display
    	if (!isDebug() || !AndroidUtil.getVersionNumber(context).equals("1.2.1000")) {
			if (!isEnabled(context)) {
				shouldDisplay = false;
			} else if (!isIdleTimeElapsed(context)) {
				shouldDisplay = false;
			} else if (PreferenceUtil.getApplicationPreference(context, preferenceKey, false)) {
				shouldDisplay = false;
			}
    	}
		
		return shouldDisplay;
	}
	
	protected void markDisplayed(Context context, String preferenceKey) {
		PreferenceUtil.saveApplicationPreference(context, preferenceKey, true);
		PreferenceUtil.saveApplicationPreference(context, TOOLTIPS_LAST_DISPLAYED, System.currentTimeMillis());
	}
	
	protected boolean isIdleTimeElapsed(Context context) {
		boolean isIdleTimeElapsed = false;
		
		long timeElapsed = PreferenceUtil.getApplicationPreference(context, TOOLTIPS_LAST_DISPLAYED, -1L);
		
		// On the first check, only the timestamp is seeded and false is returned, so no tooltip
		// shows until the gap has passed after that.
		if (timeElapsed == -1) {
			//we haven't displayed a tooltip yet, so set the initial time
			PreferenceUtil.saveApplicationPreference(context, TOOLTIPS_LAST_DISPLAYED, System.currentTimeMillis());
		} else if ((System.currentTimeMillis() - timeElapsed) > (TIME_BETWEEN_DISPLAYS_SECONDS * 1000)) {
			isIdleTimeElapsed = true;
		}
			
		return isIdleTimeElapsed;
	}
	
	//tooltips are enabled by default, use this method to disable again
    protected boolean isEnabled(Context context) {
		return PreferenceUtil.getApplicationPreference(context, PREFERENCE_TOOLTIP_ENABLED, true);
	}

    protected void setEnabled(Context context, boolean isSet) {
    	PreferenceUtil.saveApplicationPreference(context, PREFERENCE_TOOLTIP_ENABLED, isSet);
    }
    
    private boolean isDebug() {
    	return DEBUG;
    }
}
