/*
 * Fills the header's downloaded-episodes line for one channel in two passes. The first pass shows
 * the downloaded count plus a placeholder. The second shows the count plus disk usage computed on
 * a background thread. setChannel and setView must be called before execute, since all three
 * callbacks read them.
 */
package com.welrifen.activity.podcast;

import android.os.AsyncTask;
import android.view.View;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.header.HeaderFeed;

public class ChannelFragmentDiskUsageTask extends AsyncTask<Object, Void, String>{

	private Channel channel = null;
	/**
	 * Placeholder appended after the count until the real usage arrives; the one-argument
	 * constructor replaces it.
	 */
	private String diskUsage = "                ";
	private View view;
	
	public ChannelFragmentDiskUsageTask(){
		this.diskUsage = "                ";
	}
	public ChannelFragmentDiskUsageTask(String defaultDiskUsage){
		this.diskUsage = defaultDiskUsage;
	}
	
	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}
	public void setView(View view) {
		this.view = view;
	}

	public String getDiskUsage() {
		return diskUsage;
	}
	@Override
	protected String doInBackground(Object... params) {
        // Also stores the result, so getDiskUsage returns the computed value once the task has
        // run.
        diskUsage = channel.getDiskUsage();
        return diskUsage;
	}
	
	@Override
	protected void onPreExecute() {
		HeaderFeed.setHeaderDetailTop(view, "Downloaded episodes:  ", String.valueOf(channel.getCount(Item.States.DOWNLOADED)) + diskUsage);
    }
	
	@Override
	protected void onPostExecute(String result) {
		// The downloaded count is read again rather than reused from onPreExecute.
		HeaderFeed.setHeaderDetailTop(view, "Downloaded episodes:  ", String.valueOf(channel.getCount(Item.States.DOWNLOADED)) + result);
	}
}
