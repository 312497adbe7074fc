/*
 * Configures the first header image button and its listener icon from a single click listener.
 */
package com.welrifen.header;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welrifen.util.AndroidUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class HeaderButton {

    /**
     * With a listener, both the button and the icon are shown and the button is enabled. With
     * null, both are hidden and the button is disabled. The content description is set in either
     * case.
     */
    public void configure(
            Activity activity,
            View view, View.OnClickListener listener,
            String contentDescription
            ) {

        ImageButton button = (ImageButton) view.findViewById(R.id.imageButtonAction1);

		button.setContentDescription(contentDescription);
		button.setOnClickListener(listener);
		AndroidUtil.setVisibility(button, listener != null);
		button.setEnabled(listener != null);
		
    	ImageView contextIcon = (ImageView) view.findViewById(R.id.imageViewHeaderListenerIcon);
		AndroidUtil.setVisibility(contextIcon, listener != null);
    }
}
