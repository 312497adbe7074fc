package com.torvenex.android.activity.add;

import android.view.View;
import android.widget.ImageView;

import com.torvenex.util.HTTPFileGetter;

/**
 * Pairs a list row with the download of its thumbnail. The done flag keeps a finished or failed
 * job from being fetched again.
 */
public class DownloadJob
{
    public View view;
    public HTTPFileGetter getter;
    public ImageView feedThumbnail;
    
    public boolean done = false;
    
    public DownloadJob(View view, HTTPFileGetter getter, ImageView feedThumbnail)
    {
        this.view = view;
        this.getter = getter;
        this.feedThumbnail = feedThumbnail;
    }
    
    public void setGetter(HTTPFileGetter getter)
    {
        this.getter = getter;
    }

}
