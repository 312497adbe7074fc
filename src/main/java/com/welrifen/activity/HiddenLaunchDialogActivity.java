/*
 * Shows a message dialog built from the title and message that the static init call stored, over
 * an activity that hides its own window; init must run before the activity starts.
 */
package com.welrifen.activity;

import android.app.Activity;
import android.os.Bundle;

import com.welrifen.util.Dialogs;

public class HiddenLaunchDialogActivity extends Activity {

	private static String title;
	private static String message;

	public static void init(String title, String message){
		HiddenLaunchDialogActivity.title = title;
		HiddenLaunchDialogActivity.message = message;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Dialogs.showMessage(this, title, message, true);

        setVisible(false);
	}
}
