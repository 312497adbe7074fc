/*
 * Asks a release server for newer releases of the current brand and offers the newest in a dialog.
 * checkForUpdates sends the brand's release file name, the app's version code, country and brand,
 * then parses the reply with ReleaseParser and filters it against the installed version. Any
 * failure is logged and the last assigned Releases is returned. showUpgradeAvailable lists the
 * first release's change logs and opens the action URL when the user accepts.
 */
package com.torvenex.updater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.torvenex.android.welrifen.branding.Branding;
import com.torvenex.android.util.AndroidUtil;
import com.torvenex.android.util.LOG;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.xml.sax.InputSource;

/**
 * A class that checks server to see if an upgrade to the current version is available.
 */
public class ReleaseUpdater {
	
	public static final String GOOGLE_MARKET_URL_FOR_TORVENEX ="http://market.android.com/search?q=examplepublisher";
	public static final String RELEASE_URL = "http://www.updates.example/sites/default/files/root/releases/";
	
	public String getLocale()
	{
		// Stays "unknown" only if the locale lookup throws.
		String locale = "unknown";
		try{
			locale = Locale.getDefault().getCountry();
		}catch(Exception e)
		{
			//ignore
		}
		return locale;
	}
	
	private InputSource getDefaultInputSource(String brand, int currentVersion) throws MalformedURLException, IOException
	{
		// Example: brand b at version 42 in country US yields
		// b-1.1.xml?currentVersion=42&locale=US&brand=b.
		String urlString = RELEASE_URL + getReleaseFilename(brand);
		urlString += "?currentVersion=" + currentVersion;
		urlString += "&locale=" + getLocale();
		urlString += "&brand=" + Branding.getBrand();
		// openStream connects at once. An IOException here propagates to checkForUpdates, which
		// logs it.
		return new InputSource(new URL(urlString).openStream());
	}
	
	private String getReleaseFilename(String brand)
	{
		return brand +  "-1.1.xml";
		
	}
	
	public Releases checkForUpdates(Context context)
	{
		Releases releases = new Releases();
		try{
			int currentVersion = AndroidUtil.getVersionCode(context);
			InputSource inputSource = getDefaultInputSource(Branding.getBrand(), currentVersion);
			ReleaseParser parser = new ReleaseParser();
			releases = parser.parse(inputSource);
			
			releases.filterToUpgrades(currentVersion);
		}
		catch (Exception e)
		{
			//don't allow the thing to crash, just log the error
			LOG.w(this, e.getMessage());
		}
		
		return releases;
	}

	public static void showUpgradeAvailable(final Context context, final Releases releases)
	{
		// Only element 0 is described, so the Releases must hold at least one release.
		final Release release = releases.elementAt(0);
		String releaseText = "New version " + release.getVersionName() + " is available for download\n\n";
		for (ChangeLog changeLog : release.getChangelogs())
		{
			releaseText += changeLog.getDescription() + "\n";
		}
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		.setTitle("Upgrade is available")
		.setMessage(releaseText)
		.setPositiveButton(releases.getActionTitle(), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				int newVersion = release.getVersionCode();
				LOG.i(this, "Launching upgrade from version " + AndroidUtil.getVersionCode(context) + " to " + newVersion);
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(releases.getActionUrl()));
				context.startActivity(myIntent);

				dialog.dismiss();
			}



		})
		.setNegativeButton("Maybe later", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});

		builder.show();
	}
	
}
