/*
 * Works out the trial's end from a start time kept in application preferences and shows the dialog
 * for an expired trial. getTrialEndDate saves the current time as the start on first call, and
 * isTrialExpired compares the present time against that end. showTrialExpiredMessage chooses its
 * text and buttons by whether a market app is installed. The dialog cannot be cancelled, so the
 * user leaves only through a button that ends the process.
 */
package com.welrifen.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.welrifen.core.Flurry;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.Constants;
import com.welrifen.util.LOG;
import com.welrifen.util.PreferenceUtil;

import java.util.Date;

/**
 * The trial: its start date, duration and expiry. After it ends the app keeps working within the
 * limits that Billing.isAuthorized enforces, until the full version is purchased.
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
	
    public boolean isTrialExpired(Context context)
    {
    	long nowTime = System.currentTimeMillis();
    	// The check is strict, so at exactly the end millisecond the trial is still active.
    	return nowTime > getTrialEndDate(context).getTime();
    }

    public Date getTrialEndDate(Context context)
    {
    	// The first check stores the current time as the start, so the week counts from the
    	// first check (at the first start of the app), not from install.
    	String trialStartDate = PreferenceUtil.getApplicationPreference(context, PREFERENCE_TRIAL_START_DATE_KEY, null);    		
    	if (trialStartDate == null) 
    	{
    		// Only the first call stores a start. Later calls reuse it, and the week never resets
    		// while the preference stays.
    		trialStartDate = String.valueOf(System.currentTimeMillis());
    		PreferenceUtil.saveApplicationPreference(context, PREFERENCE_TRIAL_START_DATE_KEY, trialStartDate);
    	}
    	
    	// The stored value must be a decimal millisecond count. Anything else makes parseLong
    	// throw NumberFormatException.
    	long startTime = Long.parseLong(trialStartDate);
    	long endTime = startTime + TRIAL_DURATION;		// 1 week
    	
    	LOG.i(Trial.class, "Trial started: " + new Date(startTime) + " expires: " + new Date(endTime));
    	return new Date(endTime);
    }
    
    public static void showTrialExpiredMessage(final Activity activity)
    {
    	String message;
    	
    	// The same market check runs twice, once here for the message and again below to decide
    	// whether to add Purchase.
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
		    		// The market URI is the details prefix followed by the paid package id.
		    		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL_START  + PACKAGE_NAME_PAID));
		    		Flurry.onEvent("Expired - purchase");
		    		activity.startActivity(marketIntent);
		    		AndroidUtil.killMe();
		    	}
		    });
		}
	    builder.show();
    }
    
    public static Trial getInstance()
    {
    	// Returns a new instance on every call. That costs nothing, since the class keeps no
    	// fields and all state lives in preferences.
    	return new Trial();
    }	
}
