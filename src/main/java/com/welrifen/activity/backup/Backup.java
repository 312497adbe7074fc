/*
 * Creates and counts zip backups of the app's data folders. backup asks for confirmation, and its
 * Yes button calls doBackup. doBackup zips the databases and shared_prefs folders from the app's
 * data directory into a time-named file in a Backups folder on external storage.
 * migrateLegacyBackups does the same for an older export folder, names the zip after the
 * modification time of its rss database, then deletes that folder. Restore reuses
 * getBackupDirectory and getPackageDirectory from here.
 */
package com.welrifen.activity.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.welrifen.activity.configuration.SettingsEditActivity;
import com.welrifen.util.DateUtil;
import com.welrifen.util.Dialogs;
import com.welrifen.util.LOG;

import java.io.File;
import java.util.Date;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

import org.apache.commons.io.FileUtils;

public class Backup {

	/**
	 * On-device backups used to be saved in /sdcard/WelriFen/export.
	 * Perform a one-time migration from there to the new location
	 */
	public static void migrateLegacyBackups(){
		String legacyDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WelriFen/export/";
		File welriFenExportDirectory = new File(legacyDirectory);
		// If zipping or deleting throws, the error is only logged and the old folder stays, so the
		// next call tries the migration again.
		if (welriFenExportDirectory.exists()){
			LOG.i(Backup.class, "Migrating legacy backup: " + legacyDirectory);

			// Backup filename uses backup timestamp
			Date lastBackup = new Date(new File(legacyDirectory + File.separator + "databases" + "/rss").lastModified());
			LOG.i(Backup.class, "Legacy backup date: " + lastBackup);

			// Ensure new directory exists
			new File(getBackupDirectory()).mkdirs();

			// Backup the required directories
			String[] files = new String[] { 
					legacyDirectory + File.separator + "databases" ,
					legacyDirectory + File.separator + "shared_prefs"
			};
			try{
				createBackupZip(getBackupDirectory() + createBackupFilename(lastBackup), files );

				// Reached only after createBackupZip returns without throwing, so the old data is
				// removed only once it is in a zip.
				FileUtils.deleteDirectory(new File(legacyDirectory));
			} catch (Exception e) {
				LOG.e(Backup.class, "Error migrating legacy backup", e);
			}
		}
	}

	public static String getBackupDirectoryText(){
		return "Backup location:  " + Backup.getBackupDirectory();
	}
	public static String getBackupCountText(){
		return "Backups: " + Backup.getBackupCount();
	}

	public static int getBackupCount(){
		File backupDirectory = new File(Backup.getBackupDirectory());
		// Counts every entry in the folder, zip or not; a null from list, which File returns for a
		// non-directory or an I/O error, gives 0.
		if (backupDirectory.exists() && backupDirectory.list() != null){
			String [] files = backupDirectory.list();
			return files.length;
		}
		return 0;
	}

	public static String getDatabaseFilename(Context context) {
		return getPackageDirectory(context) + "databases/rss";
	}

	public static void backup(final Activity activity){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Backup confirmation")
		.setMessage(getBackupMessage())
		.setPositiveButton("Yes",  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After zipping, the settings screen refreshes its backup text; this requires the
				// activity passed to backup to be a SettingsEditActivity, or the cast throws
				// ClassCastException.
				doBackup(activity);
				((SettingsEditActivity) activity).updateViews();
			}
		})
		.setNeutralButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Offer help on manual migration when the storage is non-removable
		if (!Environment.isExternalStorageRemovable()){
			// Help is offered only for non-removable storage, where the backup cannot travel with
			// an SD card.
			builder.setNegativeButton("Help", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,  int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.podcast-help.example/ManualConfigurationMigrationWithSDCard"));
					activity.startActivity(intent);
				}
			});
		}

		builder.show();	
	}

	/**
	 * Errors are logged and shown in a dialog rather than thrown, so the caller cannot tell
	 * whether a zip was written.
	 */
	public static void doBackup(Activity activity){
		try {
			String[] files = new String[] { 
					getPackageDirectory(activity) + "databases" ,
					getPackageDirectory(activity) + "shared_prefs"
			};

			// Ensure the backup directory exists
			new File(getBackupDirectory()).mkdirs();
			// Each call names a new file after the current time, to the second, so backups
			// accumulate; two calls in the same second use the same name.
			createBackupZip(getBackupDirectory() + createBackupFilename(new Date()), files );
		} catch (Exception e){
			LOG.e(Backup.class, e.toString());
			Dialogs.showException(activity, e, false);
		} 
	}

	static String getBackupDirectory(){
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/WelriFen/Backups/";
	}

	static String getPackageDirectory(Context context){
		// Ends with a separator so that callers can append folder names such as databases
		// directly.
		String dir = context.getApplicationInfo().dataDir + File.separator;
		return dir;
	}

	private static String createBackupFilename(Date date){
		// Gives names of the form DC-Backup-yyyy-MM-dd-HH-mm-ss.zip, which sort alphabetically in
		// time order.
		String dateFormatted = DateUtil.formatDate(date, "yyyy-MM-dd-HH-mm-ss");
		return "DC-Backup-" + dateFormatted + ".zip";
	}

	private static void createBackupZip(String zipFilename, String [] folders) throws ZipException {
		net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(zipFilename); 
		for (String file : folders){
			File inputFileH = new File (file);
			// Default ZipParameters keep each folder as a top-level entry such as databases, which
			// is the layout Restore extracts back into the data directory.
			zipFile.addFolder(inputFileH, new ZipParameters());
		}
	}

	private static String getBackupMessage(){
		String message = "Your feeds and configuration will be backed up to your external storage.";
		message += "\n\nSome devices that have large internal storage will place the backup there instead.  ";
		message += "In this case, the backup will not be useful for migrating " ;
		message += " your configuration from one device to another by swapping the SD card.";

		// This warning appears under the same condition as the Help button in backup.
		if (!Environment.isExternalStorageRemovable()){
			message += "\n\nNotice:  We have detected that your device will backup to non-removable storage.";
		}

		message += "\n\nAre you ready to proceed?";
		return message;
	}
}
