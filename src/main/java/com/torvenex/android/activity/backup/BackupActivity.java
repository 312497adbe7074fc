/*
 * Shows when the last backup was taken and where backups are stored, and offers Backup and Restore
 * action buttons that hand the work to BackupRestore. onCreate builds the layout, wires the action
 * bar and header, looks up the two text views and fills them. onResume refills them, so the date
 * is current after a backup or restore. Backup asks for confirmation first when the feed
 * synchronizer still has pending changes.
 */
package com.torvenex.android.activity.backup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvenex.android.activity.flurry.FlurryActivity;
import com.torvenex.android.welrifen.Storage;
import com.torvenex.android.welrifen.sync.FeedSynchronizer;
import com.torvenex.android.header.ActionBar;
import com.torvenex.android.header.ActionButton;
import com.torvenex.android.header.Header;
import com.torvenex.android.util.AndroidUtil;
import com.torvenex.android.view.Dialogs;
import com.torvenex.external.R;

import java.util.Date;

/**
 * Screen for starting a backup or a restore, with the current backup state shown as text.
 */
public class BackupActivity  
	extends FlurryActivity
{
	private View view;

	/**
	 * Both text views are looked up in onCreate before the first updateViews call, which writes to
	 * them without a null check.
	 */
	private TextView textViewRestoreDescription = null;
	private TextView textViewBackupLocation = null;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_restore_layout);

		view = AndroidUtil.inflateLayout(this, view, R.layout.backup_restore_layout);
		setContentView(view);

		
		new ActionBar(view, ActionButton.createList(
	       		new ActionButton(new View.OnClickListener(){ public void onClick(View v) { 
	               		// With one or more queued feed changes the backup waits for a Yes in the
	               		// dialog. With none it runs at once.
	               		if(FeedSynchronizer.getInstance().getPendingFeedChangeCount() > 0)
	               		{
	               			AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivity.this);
	               			builder.setTitle("Backup warning")
	               			.setMessage("There are pending feed syncronization events.  It is strongly recommend to not backup until all sync events have been processed.  Do you want to proceed?")
	               			.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									// Yes runs the same backup call as the no-pending branch. No
									// only dismisses, so nothing is written.
									BackupRestore.backup(BackupActivity.this);
								}})
								.setNeutralButton("No", new DialogInterface.OnClickListener(){

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}});
	               			builder.show();
	               		}
	               		else 
	               		{
	               			BackupRestore.backup(BackupActivity.this);
	               		}
		           }}
	               , R.drawable.action_backup, "Backup"), 
	               
	          	    new ActionButton(new View.OnClickListener(){ public void onClick(View v) { 
	            	    // Restore is offered only when a backup exists. Otherwise a message
	            	    // explains why nothing happens.
	            	    if(!BackupRestore.isBackupExists())
	            	    {
	            	    	Dialogs.showMessage(BackupActivity.this, "No backup", "A backup does not exist",false) ;
	            	    }
	            	    else
	            	    {
	            	    	// The restore is only queued here, through createPendingRestore.
	            	    	BackupRestore.createPendingRestore(BackupActivity.this);
	            	    }
	               		}
	                	}
		                , R.drawable.action_restore, "Restore")
		                
		                )
		                ); 

			Header.wireUp(view, this, "Backup/Restore", "", "Press buttons to right to backup/restore", true);

		
		
  
		this.textViewRestoreDescription = (TextView) findViewById(R.id.TextViewRestorePreviousBackup);
		this.textViewBackupLocation = (TextView) findViewById(R.id.TextViewBackupLocation);
		// Fills the texts once the views exist.
		updateViews();
    }    
    
    protected void onResume()
    {
    	super.onResume();
    	// Runs on every return to the screen, so a backup made in the meantime shows its date.
    	updateViews();
    }
 
 
    public void updateViews()
    {
		String restorePreviousBackup;
		// Without a backup the label reads "None". Otherwise getBackupDate is read as epoch
		// milliseconds and shown through Date.toString.
		if(!BackupRestore.isBackupExists())
		{
			restorePreviousBackup = "None";
		}
		else
		{
			Date backupDate = new Date(BackupRestore.getBackupDate());
			restorePreviousBackup =  ""+ backupDate; 
		}
		this.textViewRestoreDescription.setText(restorePreviousBackup);
		// Storage.getBackupDirectory() supplies the location text. The value is shown on every
		// refresh, whether or not a backup exists.
		this.textViewBackupLocation.setText(Storage.getBackupDirectory());    	
    }

	@Override
	protected String getFlurryDescription() {
		return "backup";
	}
}
