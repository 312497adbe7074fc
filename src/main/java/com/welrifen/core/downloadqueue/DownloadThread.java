/*
 * Runs a background loop that, once a second after a ten-second startup delay, works through the
 * download queue from its head for as long as download conditions allow. For each item it prepares
 * an HTTP getter, streams into a partial file, rejects files that look like an HTML page, renames
 * the partial file to the final filename and removes the item from the queue. A failure raises the
 * item's error count and leaves it at the head to be retried, until five errors drop it. A wake
 * lock, a wifi lock and a foreground notification are held for the whole run and released in a
 * finally block. The getter and item fields are shared with cancelDownload and interrupt, which
 * may be called from other threads to stop a transfer in progress.
 */
package com.welrifen.core.downloadqueue;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.welrifen.activity.eventlog.EventLogAdapter;
import com.welrifen.activity.eventlog.EventLogEntry;
import com.welrifen.core.Flurry;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.MediaUtil;
import com.welrifen.observers.Observers;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.Constants;
import com.welrifen.util.LOG;
import com.welrifen.util.LogEvent;
import com.welrifen.util.LoopingThread;
import com.welrifen.util.RequestedRangeNotSatisfiableException;
import com.welrifen.util.http.DownloadResumeException;
import com.welrifen.util.http.GetterPreparer;
import com.welrifen.util.http.IHttpFileGetter;
import com.welrifen.util.notification.WelriFenNotifications;
import com.welrifen.util.notification.INotificationData;

import java.io.File;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class DownloadThread extends LoopingThread implements Constants
{
	static final int STARTUP_DELAY_SECONDS = 10;
	
	private DownloadQueue downloadQueue = null;
	/**
	 * Set only while one item is being fetched and cleared in the per-item finally block, so
	 * cancelDownload has nothing to cancel between downloads.
	 */
	private IHttpFileGetter getter = null;
	private DownloadConditions downloadConditions = null;
	/**
	 * The item currently being downloaded, read by other threads through getItem; it is null
	 * between items.
	 */
	private Item item = null;
	private Observers<DownloadEvent> observers = new Observers<DownloadEvent>("DownloadThread.DownloadEvent");

	protected DownloadThread()
	{
		setLoopIntervalSeconds(1);
		setStartupDelaySeconds(STARTUP_DELAY_SECONDS);
	}

	public Observers<DownloadEvent> getObservers()
	{
		return observers;
	}

	public Item getItem()
	{
		return item;
	}

	DownloadConditions getDownloadConditions()
	{
		return downloadConditions;
	}

	void setDownloadConditions(DownloadConditions downloadConditions)
	{
		this.downloadConditions = downloadConditions;
	}

	public void setDownloadQueue(DownloadQueue downloadQueue)
	{
		this.downloadQueue = downloadQueue;
	}

	@Override
	public void interrupt()
	{
		// The getter is cancelled before the thread is interrupted, so a transfer blocked in
		// writeToStream is stopped as well.
		cancelDownload();
		super.interrupt();
	}

	private boolean isOkToDownload()
	{
		// There are two ways through. Either the queue is non-empty and no condition fails when
		// checked with true, or the head item is forced and no condition fails when checked with
		// false. An empty queue always gives false.
		return ((downloadQueue.size() > 0) && (downloadConditions.getFailingDownloadCondition(true) == null)) ||
		       ((downloadQueue.size() > 0) && (downloadQueue.elementAt(0).isForceDownload()) && (downloadConditions.getFailingDownloadCondition(false) == null));
	}

	@Override
	public void doLoop()
	{
		if (isOkToDownload())
		{
			int queueSize = downloadQueue.size();
			LOG.i(this, "Download conditions met, "+queueSize+" episodes in queue");
			PowerManager.WakeLock wl = null;
			WifiManager.WifiLock wifiLock = null;
			try
			{
				// only held during this thread
				wl = AndroidUtil.acquireWakeLockUsingPreventSleepPref(RssManager.getContext(), this.getClass().getSimpleName());
				wifiLock = AndroidUtil.acquireWifiLock(RssManager.getContext(), this.getClass().getSimpleName());
				
				RssManager.getService().acquireForegroundNotification(notification);
				
				// Log that we have started the download loop
				Flurry.onEvent("Download loop started");
				// The conditions are checked again before each item, so a change in conditions
				// stops the run only after the current item ends.
				while (isOkToDownload())
				{
					item = downloadQueue.elementAt(0);
	
					String filenamePartial = "Not determined yet";
					String filename = "Not determined yet";
					OutputStream out = null;
					LogEvent le = new LogEvent(this,"Downloading media file");
					try
					{
						observers.notifyObserversWithHandler(new DownloadEvent(DownloadThread.this, item, DownloadEvent.EventType.DownloadStarted));
						setBusy(true);
	
						// At five errors the item is removed and not retried; continue still runs
						// the finally block, so DownloadComplete is sent for it too.
						if (item.getNumErrors() >= 5)
						{
							LOG.i(this,"MaxErrors reached: " + item.getTitleForDisplay());
							WelriFenNotifications.showNotification(RssManager.getContext(), "DL Failed, giving up", item.getTitleForDisplay(), "Download Failed 5 times, giving up", 1);
							downloadQueue.remove(item, false);
							item.updateErrorState();
							continue;
						}
	
						filenamePartial = item.getFilenamePartial();
						filename = item.getFilename();
						le.append(filenamePartial);
	
						getter = GetterPreparer.prepare(item);
	
						out = GetterPreparer.getOutputStream(getter, filenamePartial, le);
						// Get the enclosure
						logNetworkConnectionType(RssManager.getContext());
						boolean success = getter.writeToStream(out);
						// bad file check
						MediaFileValidator mediaFileValidator = new MediaFileValidator();
						// Validation runs before the success flag is checked, so an HTML page that
						// the getter reports as fetched still counts as a failure.
						if(!(mediaFileValidator.isValid(filenamePartial))){
							throw new Exception("Media file invalid, are you connected to hotspot without authenticating first?");
						}
						if (!success)
						{
							le.append("failure");
							throw new Exception("Failure to get enclosure");
						}
						else
						{
							le.append("success");
						}
	
						// Rename the download
						new File(filenamePartial).renameTo(new File(filename));
	
						item.setLastLogEntry(null);
						item.updateErrorState();
						// An item is removed from the queue only here or at the error limit, so a
						// failed item stays at the head and is tried again on the next pass.
						downloadQueue.remove(item, false);
						
						// Add in the MediaStore
						if (RssManager.isEnableMediaScan())
						{
							MediaUtil.scanMedia(item, filename);
						}
						
						Channel channel = item.getChannel();
						WelriFenNotifications.showNotification(RssManager.getContext(), 
		        			"Download Complete", channel.getTitleOrNickname(), item.getTitleForDisplay(), 0);

						observers.notifyObserversWithHandler(new DownloadEvent(DownloadThread.this, item, DownloadEvent.EventType.DownloadSuccess));
						LOG.i(this, "Downloaded: " + filename);
						Flurry.onEvent("Download item success");
						EventLogAdapter.addEntry("Download success - " + item.getTitleForDisplay() + " - "+getDownloadSpeed(filename, getter, le.getElapsedTime()));
					}
					catch (RequestedRangeNotSatisfiableException e)
					{
						// The partial file is deleted so the next attempt starts from byte zero.
						// Unlike other failures, no notification or event-log entry is made.
						item.incrementNumErrors();
						boolean deleted = new File(filenamePartial).delete();
						LOG.i(this, "Deleting partial file for site that does not support resume: " + deleted);
						observers.notifyObserversWithHandler(new DownloadEvent(DownloadThread.this, item, DownloadEvent.EventType.DownloadFailure));
						
					}
					catch (Exception e)
					{
						item.incrementNumErrors();
						WelriFenNotifications.showNotification(RssManager.getContext(), 
								"DL Failed", item.getTitleForDisplay(), "DL Failed: " + e.getMessage(), 1);
			            // If the exception has no message, a second notification shows its
			            // toString in place of the bare "null".
			            if (e.getMessage() == null) {
			            	WelriFenNotifications.showNotification(RssManager.getContext(), 
			            			"DL Failed", item.getTitleForDisplay(), "DL Failed: " + e.toString(), 1);
			            }
						LOG.w(this,"Exception downloading enclosure " + filenamePartial, e);
						// Only an empty partial file is removed here; a partial file that has data
						// is kept so a later attempt can resume from it.
						LOG.w(this,"Delete enclosure if it is zero bytes: "+deleteZeroByteFailedEnclosure(filenamePartial));
						le.append("exception: " + e.getMessage());
						
						Flurry.onEvent("Download item failure");
						EventLogEntry logEntry = EventLogAdapter.addEntry("Download failure - " + item.getChannel().getTitleOrNickname() + " - " + item.getTitleForDisplay(), e);
						item.setLastLogEntry(logEntry);
						
						if (e instanceof DownloadResumeException)
						{
							// A failed resume deletes the partial file whatever its size, so the
							// next try downloads from the beginning.
							FileUtils.deleteQuietly(new File(filenamePartial));
						}
						
						observers.notifyObserversWithHandler(new DownloadEvent(DownloadThread.this, item, DownloadEvent.EventType.DownloadFailure));
					} 
					finally
					{
						setBusy(false);
						// The speed is measured against filename, which before the rename or on
						// failure may not exist yet, giving a length of 0; if the failure came
						// before the getter was prepared, getter is null and no offset is counted.
						le.finish(getDownloadSpeed(filename, getter, le.getElapsedTime()));
						IOUtils.closeQuietly(out);
						getter = null;
						// Because item is cleared before the next line, the DownloadComplete event
						// always carries a null item.
						item = null;
						observers.notifyObserversWithHandler(new DownloadEvent(DownloadThread.this, item, DownloadEvent.EventType.DownloadComplete));
					}
				}
			}
			finally
			{
				// Reached on every exit from the run, including exceptions that escape the
				// per-item handlers, so the locks and the foreground notification are never left
				// held.
				AndroidUtil.releaseWakeLock(wl);
				AndroidUtil.releaseWifiLock(wifiLock);
				RssManager.getService().releaseForegroundNotification(notification);
			}
		}
	}
	private void logNetworkConnectionType(Context context)
	{
		NetworkInfo networkConnection = AndroidUtil.getActiveNetworkInfo(context);
		String networkType = "Unspecified";
		if (networkConnection != null)
		{
			networkType = networkConnection.getTypeName();
		}
		EventLogAdapter.addEntry("Download started with connection type: " + networkType);
	}

	private String getDownloadSpeed(String filenamePartial, IHttpFileGetter getter2, long elapsedTimeMillis)
	{
		DownloadSpeed downloadSpeed = new DownloadSpeed();
		// The start offset is the getter's resume byte, or 0 when there is no getter. For example,
		// with a resume at 1,000,000 bytes and a file of 3,000,000 bytes, DownloadSpeed is given
		// both values along with the elapsed time. Callers pass the final filename here despite
		// the parameter's name.
		return downloadSpeed.getSpeed(getter2 == null ? 0 : getter2.getStartDownloadAtByte(), new File(filenamePartial).length(), elapsedTimeMillis);
	}


	private boolean deleteZeroByteFailedEnclosure(String filename)
	{
		boolean deleted = false;
		try {
			// A path ending in a separator is skipped. A missing file also has length 0, and
			// delete then returns false.
			if ((!filename.endsWith(File.separator)))
			{
				File check = new File(filename);
				if (check.length() == 0)
				{
					deleted = check.delete();
				}
			}
		}
		catch (Exception e)
		{
			LOG.w(this, "Exception deleting zero byte enclosure "+filename, e);
		}
		return deleted;
	}

	@Override
	public String getThreadName()
	{
		return "Download Thread";
	}
	
	public void cancelDownload()
	{
		// When no transfer is in progress this does nothing.
		if (getter != null)
		{
			getter.cancel();
		}
	}
	
	/**
	 * Supplies the content of the foreground notification that is held while the download loop
	 * runs.
	 */
	INotificationData notification = new INotificationData() {

		@Override
		public String getTitle() { return "WelriFen is busy"; }
		
		@Override
		public String getDescription() { return "Downloading episodes"; }
		
		@Override
		public int getIconResourceId() { return android.R.drawable.stat_sys_download; }
		
		@Override
		public PendingIntent getPendingIntent(Context context)
		{
			// Tapping the notification opens DownloadQueueActivity.
			return PendingIntent.getActivity(context, 
					0,
					new Intent(context, DownloadQueueActivity.class), 
					0);
		}

		@Override
		public void updateNotification(NotificationCompat.Builder b)
		{
			Item item = downloadQueue.getFirstItem();
			if (item != null)
			{
				// The progress string is parsed as a whole number against a maximum of 100, so
				// "42" draws the bar at 42 of 100. It is read from the queue head, which is the
				// item being downloaded, because an item stays in the queue until it completes.
				int downloadProgress = Integer.parseInt(item.getDownloadProgress());
				b.setProgress(100, downloadProgress, false);
				b.setContentText("Downloading " + item.getTitleForDisplay());
			}
		}
		
		@Override
		public RemoteViews getContentViews() { return null; }

		@Override
		public RemoteViews getContentViewsBig() { return null; }

	};
	
	public INotificationData getNotification()
	{
		return notification;
	}
}
