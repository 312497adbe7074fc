/*
 * Gathers status text on each resume and writes it into the diagnostics layout's text views: app
 * version, free space under /sdcard, size of the app's storage directory, whether the
 * feed-fetching and download threads are alive, and the version string reported by the media
 * player controller. onCreate sets the layout only when WelriFenUtil.forceRootActivity returns
 * false, and onResume then looks up its views by id in that layout.
 */
package com.torvenex.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.aocate.prestoclient.R;
import com.torvenex.android.activity.flurry.FlurryActivity;
import com.torvenex.android.welrifen.WelriFenUtil;
import com.torvenex.android.welrifen.Storage;
import com.torvenex.android.util.AndroidUtil;
import com.torvenex.rss.RssManager;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class DiagnosticsActivity extends FlurryActivity
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate	(savedInstanceState);
		if	(! WelriFenUtil.forceRootActivity(this))
		{
			setContentView(R.layout.diagnostics_layout);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		TextView version = (TextView) findViewById(R.id.TextViewSDCardUsedByWelriFen);
		version.setText(AndroidUtil.getVersionNumber(this));

		TextView sdCardFreeSpace = (TextView) findViewById(R.id.TextViewFeedUpdater);
		sdCardFreeSpace.setText
		(
			FileUtils.byteCountToDisplaySize
			(
				AndroidUtil.getFreeDiskSpace("/sdcard")
			)
		);
				
		TextView sdUsedByWelriFen = (TextView) findViewById(R.id.TextViewSDCardUsedByWelriFen);
		// When the storage directory exists, its total size is shown in readable units;
		// byteCountToDisplaySize rounds down, so 1536 bytes reads "1 KB". Otherwise the view shows
		// the path that was not found.
		if (new File(Storage.getWelriFenDirectory()).exists())
		{
			long dirSize = FileUtils.sizeOfDirectory(new File(Storage.getWelriFenDirectory()));
			
			sdUsedByWelriFen.setText
			(
				FileUtils.byteCountToDisplaySize(dirSize)
			);
		}
		else
		{
			sdUsedByWelriFen.setText("Not found: "+Storage.getWelriFenDirectory());
		}
		
		TextView feedUpdater = (TextView) findViewById(R.id.TextViewFeedUpdater);
		String result = "";
		// isAlive is a snapshot taken at each resume; the text is not refreshed while the screen
		// stays open.
		if (RssManager.getChannelFetcherThread().isAlive())
		{
			result = "Healthy";
		}
		else
		{
			result = "Dead";
		}
		feedUpdater.setText(result);
		
		if	(RssManager.getDownloadQueue().isDownloadThreadAlive())
		{
			result = "Healthy";
		}
		else
		{
			result = "Dead";
		}
		TextView itemDownloader = (TextView) findViewById(R.id.TextViewItemDownloader);
		itemDownloader.setText(result);

		TextView textViewPrestoVersion = (TextView) findViewById(R.id.TextViewPrestoVersion);
		textViewPrestoVersion.setText(RssManager.getMediaPlayerController().getPrestoVersion());
	}
	
	@Override
	protected String getFlurryDescription()
	{
		return "diagnostics";
	}
}
