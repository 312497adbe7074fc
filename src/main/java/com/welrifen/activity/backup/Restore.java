/*
 * Restores a backup in two stages around an app restart. selectRestoreFile opens a file picker at
 * the backup folder, and the chosen path goes to createPendingRestore, which copies it to a fixed
 * pending file and restarts the app. When restore is called later, it checks every entry of that
 * zip against the app's data directory and extracts it there. It then deletes the pending file
 * whether or not extraction worked.
 */
package com.welrifen.activity.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.welrifen.activity.filepicker.FilePickerActivity;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.Dialogs;
import com.welrifen.util.FileUtil;
import com.welrifen.util.LOG;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class Restore {

	/**
	 * Request code given to startActivityForResult, so that the picker's result can be told apart
	 * when it returns.
	 */
	public static final int FILE_CHOOSER_RESULT = 44100121;

	private static final String RESTORE_FILENAME = "DC-Restore.zip";


	public static void selectRestoreFile(Activity activity){
		final Intent i = new Intent(activity, FilePickerActivity.class);

		i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
		i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
		// File selection mode
		i.putExtra("nononsense.intent.MODE", 0);
		i.putExtra("nononsense.intent.START_PATH", Backup.getBackupDirectory());

		activity.startActivityForResult(i, FILE_CHOOSER_RESULT);
	}

	public static void createPendingRestore(Activity activity, String backupFilename) {
		try {
			// Copy the selected restore file to the location that will be loaded
			FileUtil.copyFile(backupFilename, getAbsoluteRestoreFilename());
			showRestartDialog(activity);
			
		} catch (IOException e) {
			LOG.e(Backup.class,"Error preparing for restore", e);
			Dialogs.showMessage(activity, "Oops", "Error preparing for restore: " + e.getMessage(), false);
		}
	}

	public static void restore(Context context){
		LOG.i(Backup.class, "Looking for pending restore");
		
		String restoreFilename = getAbsoluteRestoreFilename();
		// Without a pending file nothing happens, so this method acts only after
		// createPendingRestore has run.
		if (new File(restoreFilename).exists()){
			try{
				LOG.i(Backup.class, "Restoring from backup: " + restoreFilename);
				net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(getAbsoluteRestoreFilename());
				String destination = Backup.getPackageDirectory(context);
				// Checking before extractAll means that one bad entry stops the whole restore
				// before any file is written.
				checkEntriesInsideDirectory(zipFile, destination);
				zipFile.extractAll(destination);
			} catch (Exception e){
				LOG.e(Backup.class, e.toString());
				Toast.makeText(context, "Error restoring from backup: " + e.toString(), Toast.LENGTH_SHORT).show();
			} finally {
				// Delete the restore file
				LOG.i(Backup.class, "Deleting restore file: " + new File(restoreFilename).delete());
			}
		}
	}

	private static void showRestartDialog(final Activity activity){
		new AlertDialog.Builder(activity)
		.setTitle("Application Restart")
		.setMessage("WelriFen will now restart so the changes can take effect.")
		.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The activity finishes before restartMe relaunches the app, so the copied pending
				// file is picked up by the next restore call.
				activity.finish();
				AndroidUtil.restartMe(activity);
			}
		})
		.show();
	}

	private static void checkEntriesInsideDirectory(net.lingala.zip4j.core.ZipFile zipFile, String destination) throws ZipException, IOException {
		// The trailing separator stops a sibling directory from passing as a prefix: with
		// destination /d, the path /d2/x does not start with /d/.
		String base = new File(destination).getCanonicalPath() + File.separator;
		for (Object header : zipFile.getFileHeaders()) {
			String name = ((FileHeader) header).getFileName();
			String target = new File(destination, name).getCanonicalPath();
			// With base /d/, entry a/b resolves to /d/a/b and passes. Entry ../e resolves to /e
			// and throws. An entry that resolves to /d itself passes through the second test.
			if (!target.startsWith(base) && !(target + File.separator).equals(base)) {
				throw new IOException("Invalid entry in backup: " + name);
			}
		}
	}

	/**
	 * The pending file sits in the parent of the Backups folder, so getBackupCount never counts
	 * it.
	 */
	private static String getAbsoluteRestoreFilename(){
		return getRestoreDirectory() + RESTORE_FILENAME;
	}
	
	private static String getRestoreDirectory(){
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/WelriFen/";
	}
}
