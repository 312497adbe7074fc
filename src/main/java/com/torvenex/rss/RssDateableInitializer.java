package com.torvenex.rss;

import android.os.Process;

import com.torvenex.android.activity.playlist.PlaylistManager;
import com.torvenex.android.util.LOG;
import com.torvenex.util.LogEvent;

/**
 * Performs the time consuming initialization operations in a separate thread,
 * after a short delay.
 *
 */
public class RssDateableInitializer extends Thread{
	private static final int INITIALIZE_DELAY = 3000;
	@Override
	public void run() {
		try
		{
			// Background priority keeps this startup work from competing with the UI thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// An interrupt during the 3000 ms delay is only logged, and initialization then runs
			// at once.
			try {Thread.sleep(INITIALIZE_DELAY);} catch (InterruptedException e) {LOG.e(this, e.toString());}
			//do the time consuming operations
			LogEvent le = new LogEvent(this, "Initializing date fields");
			RssDateable.initialize();
			RssManager.notifyAdapters(1);

			le.finish();
			//force the playlist to be initialized
			PlaylistManager.getCurrentPlaylist(true);
			
		}catch(Exception e)
		{
			LOG.e(this,  "Exception running thread: " + e.toString());
		}
	}
}
