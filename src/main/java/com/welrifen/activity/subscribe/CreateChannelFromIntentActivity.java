package com.welrifen.activity.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welrifen.activity.podcast.ChannelListActivity;

public class CreateChannelFromIntentActivity extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
				
		// Get feed url from intent
		String url = getIntent().getDataString();
		
		// Translate url
		url = scrubSubscribeOnAndroid(url);
    	
    	// Feed to add on start
    	ChannelListActivity.rssUrlToAddOnStartup = url;
    	
    	// Start activity
		Intent i = new Intent(this, ChannelListActivity.class);
		// The feed is handed over through a static field read by ChannelListActivity, so it must
		// be set before this start call.
		startActivity(i);
		
		// Finish this activity
		finish();
		
	}

	
	static String scrubSubscribeOnAndroid(String url)
	{
		url = url.replaceAll("www.subscribeonandroid.com/", "");
		url = url.replaceAll("subscribeonandroid.com/", "");
		return url;
	}	

}
