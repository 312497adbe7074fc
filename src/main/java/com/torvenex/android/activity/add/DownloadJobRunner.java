/*
 * Runs queued thumbnail downloads on a background thread and hands each decoded bitmap to the main
 * thread. addToQueue builds a job with a two-second connect and read timeout, appends it to a
 * shared list and interrupts the thread. Each doLoop pass takes the first job not yet done,
 * decodes its stream, posts the bitmap to the job's ImageView and marks the job done, repeating
 * until no pending job is left. removeFromQueue finds a job by its view, cancels its getter and
 * drops it from the list.
 */
package com.torvenex.android.activity.add;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.torvenex.android.util.LOG;
import com.torvenex.rss.MessageIDs;
import com.torvenex.util.HTTPFileGetter;
import com.torvenex.util.LoopingThread;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class DownloadJobRunner extends LoopingThread implements MessageIDs
{
    /**
     * Jobs run in insertion order. A finished job stays here, flagged done, until removeFromQueue
     * removes it by its view.
     */
    private ArrayList<DownloadJob> downloadJobs = new ArrayList<DownloadJob>();
    
    public DownloadJobRunner()
    {
        setLoopIntervalSeconds(1);
        setStartupDelaySeconds(0);
    }

    protected void addToQueue(View view, String url, ImageView feedThumbnail)
    {
        try
        {
            final HTTPFileGetter getter = new HTTPFileGetter(new URL(url));
            getter.setConnectTimeoutMillis(2000);
            getter.setReadTimeoutMillis(2000);
                            
            DownloadJob viewAndGetter = new DownloadJob(view, getter, feedThumbnail);
            downloadJobs.add(viewAndGetter);

            interrupt();
        }
        catch(MalformedURLException e)
        {
            // A malformed URL only logs a warning, and no job is queued for that view.
            LOG.w(this, "Failed to add object to queue: " + e.getMessage());
        }
    }
  
    protected void removeFromQueue(View view)
    {        
        DownloadJob viewAndGetter = findViewAndGetter(view);
        
        if(viewAndGetter != null)
        {
            viewAndGetter.getter.cancel();
            
            downloadJobs.remove(viewAndGetter);
        }
        else
        {
            LOG.w(this, "Remove object failed - not in queue, Queue size: " + downloadJobs.size());
        }
    }

    public DownloadJob findViewAndGetter(View view)
    {
        for(DownloadJob viewAndGetter : downloadJobs)
        {
            // Returns the first match, so if a view was queued twice only the earlier job is found
            // and removed.
            if(viewAndGetter.view.equals(view))
            {
                return viewAndGetter;
            }
        }
        
        return null;
    }

    @Override
    public void doLoop() throws Exception
    {
        DownloadJob downloadJob = getNextDownloadJob();
        
        while(downloadJob != null)
        {
            try
            {
                InputStream is = downloadJob.getter.getInputStream();
                
                Bitmap bm = BitmapFactory.decodeStream(is);
                
                final ImageView imageView = downloadJob.feedThumbnail;
                final Bitmap bitmap = bm;
                
                // A Handler bound to the main looper runs handleMessage on the UI thread, which is
                // the only thread that may touch the ImageView. The empty message just triggers
                // that call.
                new Handler(Looper.getMainLooper())
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        imageView.setImageBitmap(bitmap);
                    }
                }.sendEmptyMessage(0);
                
                is.close();            
            }
            catch(Exception e)
            {
                LOG.w(this, "Error running download job: " + e.getMessage());
            }
            finally
            {
                // Done is set even when the download or decode throws, so a failing job is not
                // picked up again and cannot stall the loop.
                downloadJob.done = true;
                
                downloadJob = getNextDownloadJob();
            }
        }
    }
    
    private DownloadJob getNextDownloadJob()
    {
        for(int i = 0; i < downloadJobs.size(); ++i)
        {
            DownloadJob downloadJob = downloadJobs.get(i);
        
            if(!downloadJob.done)
            {
                return downloadJob;
            }
        }
        
        return null;
    }

    @Override
    public String getThreadName()
    {
        return this.getClass().getSimpleName();
    }

}
