/*
 * Builds and shows an About dialog listing version, free space, space used, release channel and,
 * for unpaid installs, trial end and purchase date. The dialog opens at once with a placeholder in
 * the usage row. An AsyncTask then measures the app directory off the main thread and writes the
 * result into that row. The update finds the row by index 2, so the order of the addRow calls must
 * keep usage third.
 */
package com.welrifen.navigationdrawer;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrifen.billing.Billing;
import com.welrifen.billing.BillingFactory;
import com.welrifen.billing.BillingPremium;
import com.welrifen.billing.Purchase;
import com.welrifen.billing.Trial;
import com.welrifen.menus.SimpleMenuRow;
import com.welrifen.menus.SimpleMenuRowAdapter;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.storage.Storage;

import java.io.File;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class About
{
	public void showDialog(Activity activity)
	{
  	final String path = Storage.getStorageDirectory();
		
		SimpleMenuRowAdapter adapter = new SimpleMenuRowAdapter(activity);
		adapter.addRow(new SimpleMenuRow("Version", AndroidUtil.getVersionNumber(activity), 0));
		adapter.addRow(new SimpleMenuRow("SD Card - free (" + path + ")", 
			FileUtils.byteCountToDisplaySize(AndroidUtil.getFreeDiskSpace(path)), 0));
		adapter.addRow(new SimpleMenuRow("SD Card - used by WelriFen", "calculating...", 0));
		adapter.addRow(new SimpleMenuRow("Release channel", Billing.getInstance().getReleaseChannel().toString(), 0));

		if (!BillingFactory.isPaid(activity.getBaseContext()))
		{
			adapter.addRow(new SimpleMenuRow("Trial expires", new Trial().getTrialEndDate(activity.getApplicationContext()).toString(), 0));
			
	    // Unpaid installs assume the billing instance is a BillingPremium; any other type makes
	    // this cast throw.
	    BillingPremium billingPremium = (BillingPremium)Billing.getInstance();
	    Purchase purchase = billingPremium.getPurchase();
	    
	    String purchaseDate; 
	      
	    if (purchase == null)
	      purchaseDate = "Not purchased";
	    else
	    	purchaseDate = new Date(purchase.getPurchaseTime()).toString();
	    
	    adapter.addRow(new SimpleMenuRow("Purchase", purchaseDate, 0));
		}

		new MaterialDialog.Builder(activity)
		.title("About")
		.positiveText("OK")
		.adapter(adapter, null)
		.show();

  	AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			// Both branches of doInBackground overwrite this before onPostExecute reads it.
			private String size = "Calculating...";
			
			@Override
			protected Void doInBackground(Void... params)
			{
				if (new File(Storage.getWelriFenDirectory()).exists())
				{
        	// sizeOfDirectory walks the whole tree, which is why it runs in doInBackground instead
        	// of on the main thread.
        	long dirSize = FileUtils.sizeOfDirectory(new File(Storage.getWelriFenDirectory()));
        	size = FileUtils.byteCountToDisplaySize(dirSize);
				}
				else
					size = "Not found: " + Storage.getWelriFenDirectory();
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result)
			{
				// Runs on the main thread, where changing adapter data and calling
				// notifyDataSetChanged belong. Index 2 is the third row added above.
				SimpleMenuRow row = (SimpleMenuRow)adapter.getItem(2);
				row.setDescription(size);
				adapter.notifyDataSetChanged();
			}
		};

		task.execute();
	}
}
