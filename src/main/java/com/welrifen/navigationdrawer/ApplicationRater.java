/*
 * Opens the app's store listing so the user can rate it. Amazon installs get an Amazon URI with a
 * fixed package name, and all others get a market URI built from the runtime package name. If no
 * app handles the intent, the error is logged and a toast names the installer type.
 */
package com.welrifen.navigationdrawer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.welrifen.billing.Billing;
import com.welrifen.util.ApiCompatibility;
import com.welrifen.util.LOG;

public class ApplicationRater 
{
	Context context;
	
	public ApplicationRater(final Context context)
	{
		this.context = context;
	}
	
	public void rate()
	{
		Intent intent;
		ApiCompatibility.PackageInstallerType packageInstallerType = ApiCompatibility.getPackageInstallerType(context);

		if (packageInstallerType == ApiCompatibility.PackageInstallerType.Amazon)
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=com.torvenex.android.applications.welrifen.v1_0"));
		else
			intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + context.getPackageName()));

		try
		{
			// Fails with an exception when no installed app handles the URI. The catch covers that
			// and any other exception.
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			LOG.e(e, "Unable to locate market");
			Toast.makeText(context, "We're sorry but we cannot locate the " + packageInstallerType + " market on your device", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * @return true if the app has been purchased
	 */
	public boolean isDoRating()
	{
		// Delegates entirely to the billing singleton's purchase state.
		return Billing.getInstance().isPurchased();
	}
}
