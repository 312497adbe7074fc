/*
 * Owns the single Refresh entry shown first in the drawer. As an observer of the channel fetcher,
 * it switches the entry between "Refresh feeds" and "Cancel refresh" depending on whether the
 * fetcher's update queue is non-empty. init must be called with the adapter and view before update
 * or the refresh action runs, since both rely on them.
 */
package com.welrifen.navigationdrawer;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.welrifen.core.RssManager;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.themes.ThemedIcons;
import com.welrifen.util.AndroidUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class NavigationEntryRefresh implements Observer {

	private View view;
    private BaseExpandableListAdapter adapter;

    private NavigationEntry.INavigationAction navigationActionRefresh = new NavigationEntry.INavigationAction() {
		public void doAction() {
			// Finds the channel list through the drawer view's root, so view must already be set
			// by init.
			RssManager.refreshChannels(true, (ViewGroup) view.getRootView().findViewById(R.id.ChannelList));
		}
    };
    
	private NavigationEntry.INavigationAction navigationActionCancelRefresh = new NavigationEntry.INavigationAction() {
    	public void doAction() {
			RssManager.getChannelFetcherThread().clearChannelUpdateQueue();
    	}
    };
	
	/**
	 * Created with icon 0; init replaces it with the themed refresh icon.
	 */
	private NavigationEntry navigationEntry = new NavigationEntry("Refresh feeds", 0, navigationActionRefresh, false);

	void init(BaseExpandableListAdapter adapter, View view) {
		navigationEntry.setResourceId(ThemedIcons.getActionId(ThemedIcons.ActionIcon.Refresh));
		this.view = view;
		this.adapter = adapter;
	}

	public NavigationEntry getNavigationEntry() {
		return navigationEntry;
	}

	@Override
	public void update(final BaseEvent<?> event) {
        // A non-empty queue means a refresh is pending, so the entry turns into a cancel button
        // that clears the queue.
        if (RssManager.getChannelFetcherThread().getUpdateQueue().size() > 0) {
        	navigationEntry.description = "Cancel refresh";
			navigationEntry.action = navigationActionCancelRefresh;
        	navigationEntry.setResourceId(ThemedIcons.getActionId(ThemedIcons.ActionIcon.RefreshCancel));
        } else {
        	navigationEntry.description = "Refresh feeds";
        	navigationEntry.action = navigationActionRefresh;
        	navigationEntry.setResourceId(ThemedIcons.getActionId(ThemedIcons.ActionIcon.Refresh));
        }
        
		
		// notifyDataSetChanged must run on the main thread, so calls from any other thread are
		// posted to the main looper.
		if (AndroidUtil.isOnMainThread()) {
			this.adapter.notifyDataSetChanged();
		} else {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
		}
	}
	
}
