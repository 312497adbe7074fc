/*
 * Builds the header of the main screen for the active tab. wireUp records the view, creates the
 * normal and multi-select action bars from the tab's header info, configures the main header
 * button and writes the header text. The three observers, which the activity registers while it is
 * started, refresh the normal action bar after feed updates, selected download events and storage
 * checks. They do nothing until wireUp has created that bar. The fragment observer keeps the
 * header text current between tab changes.
 */
package com.welrifen.activity.podcast;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;

import com.welrifen.activity.tabs.IHeaderInfo;
import com.welrifen.activity.tabs.Tabs;
import com.welrifen.core.Flurry;
import com.welrifen.core.downloadqueue.DownloadEvent;
import com.welrifen.core.item.multiselect.MultiSelectActionButtonList;
import com.welrifen.header.ActionBar;
import com.welrifen.header.ActionBarMain;
import com.welrifen.header.ActionBarMultiSelect;
import com.welrifen.header.Header;
import com.welrifen.header.HeaderButton;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class ChannelListActivityHeader {
    private ActionBar actionBar;
    private ActionBar actionBarMultiSelect;
    private View v;
    /**
     * Created in the constructor with a reference back to this header, so it lives exactly as long
     * as the header does.
     */
    ChannelListActivityFragmentObserver fragmentObserver;
    private Observer feedUpdateObserver = new Observer() {
        @Override
        public void update(BaseEvent<?> baseEvent) {
            if (actionBar != null) {
                actionBar.updateViews();
            }
        }
    };
    private Observer downloadObserver = new Observer() {
        @Override
        public void update(BaseEvent<?> baseEvent) {
            DownloadEvent downloadEvent = (DownloadEvent) baseEvent;
            // Only added, started and completed downloads refresh the bar; all other event types
            // are ignored.
            if (downloadEvent.eventType == DownloadEvent.EventType.DownloadAdded || downloadEvent.eventType == DownloadEvent.EventType.DownloadStarted || downloadEvent.eventType == DownloadEvent.EventType.DownloadComplete) {
                if (actionBar != null) {
                    actionBar.updateViews();
                }
            }
        }
    };
    private Observer storageDirectoryValidatorObserver = new Observer() {
        @Override
        public void update(BaseEvent<?> baseEvent) {
            if (actionBar != null) {
                actionBar.updateViews();
            }
        }
    };

    public ChannelListActivityHeader() {
        fragmentObserver = new ChannelListActivityFragmentObserver(this);
    }

    void wireUp(final Fragment fragment, final Activity activity, View view, IHeaderInfo headerInfo, Tabs tabs) {
        // The fragment subscription moves to the new fragment even when view is null. The rest of
        // the wiring is skipped in that case, which leaves v and the action bars from the previous
        // call in place.
        fragmentObserver.registerFragmentObservers(fragment);
        if (view == null) {
            Flurry.onEvent("Never happen, view is null when wiring header");
        }
        else {
            this.v = view;
            // The action bar is rebuilt on every wireUp, so the observers always refresh the bar
            // of the current tab.
            actionBar = new ActionBarMain(view, headerInfo.getActionButtons(activity, tabs));
            View headerContainer = view.findViewById(R.id.LinearLayoutHeaderTop);
            ImageButton mainHeaderActionButton = (ImageButton) headerContainer.findViewById(R.id.imageButtonAction1);
            new HeaderButton().configure(activity, headerContainer, headerInfo.getOnClickListener(activity, mainHeaderActionButton), headerInfo.getPrimaryHeaderText());
            actionBarMultiSelect = new ActionBarMultiSelect(view, new MultiSelectActionButtonList(activity));
            updateHeaderText(headerInfo);
        }
    }

    /**
     * Writes into the view from the last successful wireUp. It is called both from wireUp and from
     * the fragment observer.
     */
    void updateHeaderText(IHeaderInfo headerInfo) {
        Header.updateHeaderText(v, headerInfo.getPrimaryHeaderText(), headerInfo.getStatusText());
    }

    Observer getFeedUpdateObserver() {
        return feedUpdateObserver;
    }

    Observer getDownloadObserver() {
        return downloadObserver;
    }

    Observer getStorageDirectoryObserver() {
        return storageDirectoryValidatorObserver;
    }
}
