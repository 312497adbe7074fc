package com.torvenex.android.activity.trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Environment;

import com.torvenex.android.activity.backup.BackupRestore;
import com.torvenex.android.welrifen.Flurry;
import com.torvenex.android.welrifen.Licensing;
import com.torvenex.android.welrifen.PendingAction;
import com.torvenex.android.welrifen.Storage;
import com.torvenex.android.util.AndroidUtil;
import com.torvenex.android.util.Constants;
import com.torvenex.android.util.LOG;
import com.torvenex.android.util.PreferenceUtil;
import com.torvenex.android.view.Dialogs;
import com.torvenex.util.LogEvent;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Trial-versus-paid checks, trial expiry and moving the trial's data into the paid install.
 */
public class Trial implements Constants
{
	public static final String PACKAGE_NAME_PAID = "com.torvenex.android.applications.welrifen.v1_0";
	public static final String PACKAGE_NAME_TRIAL = "com.torvenex.android.applications.welrifen.trial";
	
    public static final String PREFERENCE_TRIAL_START_DATE_KEY	            = "trial_start_date";

    // one week
    public static final long TRIAL_DURATION = 604800000L;

    private static final String TRIAL_EXPIRED_MESSAGE = "Thank you for trying WelriFen.\n\n"
	    + "You can purchase the paid version of WelriFen through the Google Market.\n\n"
	    + "When you start the paid version for the first time, you will be prompted to automatically migrate your trial configuration.";	
	
    private static final String TRIAL_EXPIRED_MESSAGE_NO_MARKET_INSTALLED = "Your device does not have the Google Market application installed.\n\n"
    + "You can purchase WelriFen directly from www.podcatcher.example"; 
 	
	
	private static final String TRIAL_EXPIRED_TITLE = "WelriFen trial has expired";
	
	private static final String MARKET_URL_START = "market://details?id=";
	
	public enum MigrationStatus
	{MIGRATION_NOT_POSSIBLE, MIGRATION_POSSIBLE, UNINSTALL_REQUIRED, DONE}
	
	/**
	 * Trial not installed gives DONE. Trial installed with data and no migration marker gives
	 * MIGRATION_POSSIBLE. Any other installed case gives UNINSTALL_REQUIRED.
	 */
	public static MigrationStatus getMigrationStatus(Context context)
	{
		boolean isTrialInstalled = isVersionInstalled(context, Version.TRIAL);
		boolean isTrialConfigured = isTrialConfigured();
		boolean isTrialMigrated = (new File(PendingAction.getTrialMigrationDoneFilename())).exists();
		
		return isTrialInstalled ? 
				(isTrialConfigured ? 
						(!isTrialMigrated ? MigrationStatus.MIGRATION_POSSIBLE : MigrationStatus.UNINSTALL_REQUIRED) 
						: MigrationStatus.UNINSTALL_REQUIRED ) 
				: MigrationStatus.DONE;
	}
	
	public static void migrateTrial(Activity activity) 
	{
		try 
		{
			migrateTrialConfiguration(activity);
			
			// The done marker is written only after the copy succeeds; an IOException skips it, so
			// the migration can be offered again.
			PendingAction.clearPendingAction(activity, PendingAction.getTrialMigrationDoneFilename());
			
			String message = "Your trial configuration has been migrated..";
			BackupRestore.showRestartDialog(activity, message);
		} 
		catch (IOException e) 
		{
			Dialogs.showException(activity, e, false);
			LOG.e(Licensing.class, e.toString());
		}
	}	
	
	static boolean isTrialConfigured()
	{
		// The trial counts as configured only when its database file exists under its private data
		// directory.
		String filename = getTrialDataDirectory() + BackupRestore.getDatabaseFilename();			
		return (new File(filename)).exists();
	}
	
	public static void migrateTrialConfiguration(Context context) throws IOException
	{
		// The trial data is copied into the shared backup directory as a backup, so the paid
		// version can restore it from there.
		BackupRestore.copyConfiguration(context, getTrialDataDirectory(), Storage.getBackupDirectory(), PACKAGE_NAME_TRIAL, BackupRestore.Action.BACKUP);
	}
	
	public static String getPaidDataDirectory()
	{
		String paidDirectory = Environment.getDataDirectory().getAbsolutePath() + "/data/" + PACKAGE_NAME_PAID + "/";
		return paidDirectory;
	}
	
	public static String getTrialDataDirectory()
	{
		String trialDirectory = Environment.getDataDirectory().getAbsolutePath() + "/data/" + PACKAGE_NAME_TRIAL + "/"; 
		return trialDirectory;
	}
	

    public boolean isTrial(Context context)
    {
    	return context.getPackageName().equals(Trial.PACKAGE_NAME_TRIAL);
    }
    
    public boolean isPaid(Context context)
    {
    	return !Trial.getInstance().isTrial(context);
    }
    
    public boolean isTrialExpired(Context context)
    {
    	boolean isTrialExpired = false;
    
    	if(isTrial(context))
    	{
    		// The first check in a trial stores the current time as the start, so the week counts
    		// from the first expiry check, not from install.
    		String trialStartDate = PreferenceUtil.getApplicationPreference(context, PREFERENCE_TRIAL_START_DATE_KEY, null);    		
    		if (trialStartDate == null) 
    		{
    			trialStartDate = String.valueOf(System.currentTimeMillis());
    			PreferenceUtil.saveApplicationPreference(context, PREFERENCE_TRIAL_START_DATE_KEY, String.valueOf(System.currentTimeMillis()));
    		}
    		
    		long startTime = Long.parseLong(trialStartDate);
    		long endTime = startTime + TRIAL_DURATION;		// 1 week
    		
    		LOG.i(Trial.class, "Trial started: " + new Date(startTime) + " expires: " + new Date(endTime));
    		
    		long nowTime = System.currentTimeMillis();
    		// Strictly greater, so the trial is still valid at exactly start + TRIAL_DURATION.
    		isTrialExpired = nowTime > endTime;
    		
    	}
    	
    	return isTrialExpired;
    }
    
    public static enum Version{PAID, TRIAL}	

    public static boolean isVersionInstalled(Context context, Version version)
    {
    	boolean isInstalled = false;

		LogEvent logEvent = new LogEvent(context, "Checking if " + version + " is installed");
    	List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
    	for(ApplicationInfo packageInfo : packages)
    	{
    		// Matching is by exact package name among installed applications.
    		String expectedPackage = version == Version.PAID ? PACKAGE_NAME_PAID : PACKAGE_NAME_TRIAL;
    		if(packageInfo.packageName.equals(expectedPackage))
    		{
    			logEvent.finish("installed");
    			isInstalled = true;
    			break;
    		}
    	}
    	
    	if(!isInstalled)
    		logEvent.finish("not installed");
    	
    	return isInstalled;
    }
    
    public static void showTrialExpiredMessage(final Activity activity)
    {
    	String message;
    	
    	// Without the Market app installed, no Purchase button is added, leaving Exit as the only
    	// way out of the dialog.
    	if(AndroidUtil.isMarketInstalled(activity))
    		message = TRIAL_EXPIRED_MESSAGE;
    	else
    		message = TRIAL_EXPIRED_MESSAGE_NO_MARKET_INSTALLED;
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity)
	    .setTitle(TRIAL_EXPIRED_TITLE)
	    .setMessage(message)
	    .setNegativeButton("Exit", new DialogInterface.OnClickListener(){

		public void onClick(DialogInterface dialog, int which) 
		{
			// The process is killed before the event is logged, so the exit event may never be
			// sent.
			AndroidUtil.killMe();
			Flurry.onEvent("Expired - exit");
		}})
	    .setCancelable(false);
	
		if(AndroidUtil.isMarketInstalled(activity))
		{
		    builder.setPositiveButton("Purchase", new DialogInterface.OnClickListener()
		    {
		    	public void onClick(DialogInterface dialog, int which)
		    	{
		    		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL_START  + PACKAGE_NAME_PAID));
		    		Flurry.onEvent("Expired - purchase");
		    		// The Market activity is started before the kill, so the purchase page can
		    		// still open after the process ends.
		    		activity.startActivity(marketIntent);
		    		AndroidUtil.killMe();
		    	}
		    });
		}
	    builder.show();
    }
    
    /**
     * Each call returns a new instance; no state is shared between them.
     */
    public static Trial getInstance()
    {
    	return new Trial();
    }	
}
