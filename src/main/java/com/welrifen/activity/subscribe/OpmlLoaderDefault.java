/*
 * Loads an OPML outline from a URL and reports progress to at most one listener through four event
 * types. The methods marked as template methods can be overridden to change how the outline is
 * fetched and which texts are shown. Each on* hook forwards to notifyListener, passing the error
 * or no-results text as the message. When no listener is set, the hooks do nothing.
 */
package com.welrifen.activity.subscribe;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

import com.welrifen.core.parsers.OpmlParser;
import com.welrifen.core.parsers.Outline;

public class OpmlLoaderDefault
{
	protected Activity activity;
	protected String url;
	
    public OpmlLoaderDefault(String url)
    {
    	this.url = url;
    }

    private SubscribeFragmentBase fragment;
    
    public void setLoaderListener(ILoaderListener listener)
    {
    	this.listener = listener;
    }

    public void setActivity(Activity activity)
    {
    	this.activity = activity;
    }

    public void setUrl(String url)
    {
    	this.url = url;
    }
    
    public String getUrl()
    {
    	return url;
    }
	
	public Outline fetchChannel(Context context) throws Exception
	{
		// Template method
		OpmlParser opmlParser = new OpmlParser();
		// Parses and repairs the outline at the current url. Any failure reaches the caller as an
		// exception; it is not routed through onError here.
		Outline results = opmlParser.parseAndRepair(url);
		return results;
	}
    
    public String getErrorText()
    {
    	// Template method
    	return "An error occurred";
    }
    
    public String getNoResultsText()
    {
    	// Template method
    	return "No results found";
    }
    
	public void onStart()
	{
		// Template method (with call to superclass)
		notifyListener(EventType.Start, "");
	}
    
    public void onComplete(BaseAdapter listAdapter)
    {
    	// Template method (with call to superclass)
    	
		notifyListener(EventType.Complete, "");
    }    

    public void onNoResults()
    {
    	// Template method (with call to superclass)
    	notifyListener(EventType.NoResults, getNoResultsText());
    }
    
    public void onError()
    {
    	// Template method (with call to superclass)
		notifyListener(EventType.Error, getErrorText());
    }			
	
	private ILoaderListener listener;
	
    public static enum EventType
    {
    	Start,
    	Complete,
    	Error,
    	NoResults
    }	
    
    public static interface ILoaderListener
    {
		public void onUpdate(EventType eventType, String message);
    }
    
    private void notifyListener(EventType eventType, String message)
    {
    	// With no listener set, events are dropped silently.
    	if (this.listener != null)
    		listener.onUpdate(eventType, message);
    }
    
}
