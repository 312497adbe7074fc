/*
 * Holds one thumbnail download: the view that identifies it, the HTTP getter that fetches the
 * image, the ImageView that receives it, and a flag set once it has been tried.
 */
package com.torvenex.android.activity.add;

import android.view.View;
import android.widget.ImageView;

import com.welrifen.util.http.IHttpFileGetter;

public class DownloadJob
{
    public View view;
    public IHttpFileGetter getter;
    public ImageView feedThumbnail;
    
    public boolean done = false;
    
    public DownloadJob(View view, IHttpFileGetter getter, ImageView feedThumbnail)
    {
        this.view = view;
        this.getter = getter;
        this.feedThumbnail = feedThumbnail;
    }
    
    public void setGetter(IHttpFileGetter getter)
    {
        this.getter = getter;
    }

}
