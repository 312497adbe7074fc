/*
 * Guides the move from the trial app to the paid app. Each onResume and each return from the
 * uninstaller calls updateDisplay, which rebuilds the message and button actions from external
 * storage availability and Trial.getMigrationStatus. Migrating, skipping or uninstalling can
 * change that status. So skip clicks and the uninstall result run updateDisplay again. The DONE
 * status finishes with RESULT_OK, and Exit finishes with result 0.
 */
package com.torvenex.android.activity.trial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvenex.android.welrifen.Flurry;
import com.torvenex.android.welrifen.PendingAction;
import com.torvenex.android.welrifen.Storage;
import com.torvenex.android.welrifen.menus.ChannelActions;
import com.torvenex.android.util.AndroidUtil;
import com.torvenex.android.util.Constants;
import com.torvenex.external.R;

public class TrialMigrationActivity extends Activity 
implements Constants
{
	/**
	 * Request code that onActivityResult matches to tell the uninstall result from results passed
	 * on to ChannelActions.
	 */
	private static final int ACTIVITY_RESULTS_TRIAL_MIGRATION_UNINSTALL = 1;

    private View view = null;
	private static final String LINE_BREAK = "\n\n";
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Inflated once in onCreate. updateDisplay looks up its views in this tree on every call.
		view = AndroidUtil.inflateLayout(this, null, R.layout.trial_migration);
		setContentView(view);
	}

	protected void onResume()
	{
		super.onResume();
		updateDisplay();
	}
	
	private void updateDisplay()
	{
    	String message = "";

		TextView textViewMessage = (TextView) view.findViewById(R.id.TextViewTrialMessage);
		Button buttonMigrate = (Button) view.findViewById(R.id.ButtonMigrate);
		Button buttonSkipMigration = (Button) view.findViewById(R.id.ButtonSkipMigration);
    	
    	Trial.MigrationStatus migrationStatus = Trial.getMigrationStatus(this);
    	// Missing external storage is checked before the status. In that case the buttons are left
    	// as they were, with the text and listeners from any earlier call.
    	if(!Storage.isExternalStorageAvailable())
    	{
    		message = "External storage (SD card) is required to do a migration.";
    	}
    	else if (migrationStatus == Trial.MigrationStatus.MIGRATION_POSSIBLE)
    	{
    		// Starts from "", so the += lines build a two-paragraph message split by LINE_BREAK.
    		message += "In order to use WelriFen, " +
    				"you must first uninstall the trial version.";
    		message += LINE_BREAK + "Would you first like to " +
    				"migrate your configuration from the trial to the paid version?";

    		buttonMigrate.setText("Migrate");
    		buttonMigrate.setOnClickListener(new View.OnClickListener()
    		{

				public void onClick(View v) {
					Flurry.onEvent("Migration - accept");
					Trial.migrateTrial(TrialMigrationActivity.this);
				}
    		});
    		

    		buttonSkipMigration.setText("Skip Migration");
    		buttonSkipMigration.setOnClickListener(new View.OnClickListener()
    		{
				public void onClick(View v) {
					Flurry.onEvent("Migration - decline");
					// Clearing the pending action changes what getMigrationStatus reports. The
					// next updateDisplay call then shows the new state.
					PendingAction.clearPendingAction(TrialMigrationActivity.this, PendingAction.getTrialMigrationDoneFilename());
					updateDisplay();
				}
    		});
    		
    	}
    	else if (migrationStatus == Trial.MigrationStatus.UNINSTALL_REQUIRED)
    	{
    		message = "Please uninstall the WelriFen Trial to continue";
    		buttonMigrate.setText("Uninstall Trial");
       		buttonMigrate.setOnClickListener(new View.OnClickListener()
    		{
				public void onClick(View v) {
	
					// The package: URI names the trial package, so ACTION_DELETE asks the system
					// to uninstall that app.
					Uri packageURI = Uri.parse("package:" + Trial.PACKAGE_NAME_TRIAL);
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
					startActivityForResult(uninstallIntent, ACTIVITY_RESULTS_TRIAL_MIGRATION_UNINSTALL);
				}
    		});

       		buttonSkipMigration.setText("Exit");
    		buttonSkipMigration.setOnClickListener(new View.OnClickListener()
    		{
				public void onClick(View v) 
				{
					// 0 is the value of Activity.RESULT_CANCELED.
					TrialMigrationActivity.this.setResult(0);
					TrialMigrationActivity.this.finish();
				}
    		});
    		
    		
    	}
    	else if (migrationStatus == Trial.MigrationStatus.DONE)
    	{
    		// On DONE the screen closes at once with RESULT_OK and never shows a message.
    		this.setResult(RESULT_OK);
    		this.finish();
    	}
		textViewMessage.setText(message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		switch(requestCode)
		{
		case ACTIVITY_RESULTS_TRIAL_MIGRATION_UNINSTALL:
			this.updateDisplay();
			break;
		default:
			// Request codes other than the uninstall code go to ChannelActions.
			ChannelActions.doActivityResult(requestCode, resultCode);
		}
	}
}
