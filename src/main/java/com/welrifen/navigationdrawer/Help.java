/*
 * Shows a Help dialog whose body is a raw HTML resource read into a string and rendered by
 * Html.fromHtml.
 */
package com.welrifen.navigationdrawer;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Html;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Help
{
	public void showDialog(Activity activity)
	{
		new MaterialDialog.Builder(activity)
		.title("Help")
		.positiveText("OK")
		.content(Html.fromHtml(getHelpContent(activity.getResources(), R.raw.help)))
		.contentLineSpacing(1.6f)
		.build()
		.show();
	}
	
	/**
	 * Reads the whole raw resource into one string. On IOException it returns the error text
	 * instead, so the dialog still opens.
	 */
	private String getHelpContent(Resources resources, int id)
	{
		//Loading the html resource as a string
		String html;
		InputStream inputStream = resources.openRawResource(id);
		
		try
		{
			// Without a charset argument IOUtils decodes with the platform default charset.
			html = IOUtils.toString(inputStream);
		}
		catch (IOException e)
		{
			html = "Exception loading resource: " + e.toString();
		}
		
		return html;
	}
}
