/*
 * Keeps the header text in step with the current tab fragment. It subscribes itself to that
 * fragment's change observers, and on any event it rereads the fragment's header info and pushes
 * it to the header. Registering a new fragment moves the subscription away from the old one, so
 * only one fragment notifies it at a time.
 */
package com.welrifen.activity.podcast;

import android.support.v4.app.Fragment;

import com.welrifen.activity.tabs.IHeader;
import com.welrifen.activity.tabs.IHeaderInfo;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.util.LOG;

public class ChannelListActivityFragmentObserver implements Observer {

    private ChannelListActivityHeader channelListActivityHeader;
    private Fragment currentFragment;

    public ChannelListActivityFragmentObserver(ChannelListActivityHeader channelListActivityHeader) {
        this.channelListActivityHeader = channelListActivityHeader;
    }

    @Override
    public void update(BaseEvent<?> baseEvent) {
        // Expects registerFragmentObservers to have run first, so that currentFragment is set.
        IHeaderInfo headerInfo = ((IHeader) currentFragment).getHeaderInfo();
        channelListActivityHeader.updateHeaderText(headerInfo);
    }

    void registerFragmentObservers(Fragment newFragment) {
        LOG.d(this, "Fragment de-selected: " + currentFragment);
        LOG.d(this, "Fragment selected: " + newFragment);

        IFragmentChangeObservers currentF = (IFragmentChangeObservers) currentFragment;
        IFragmentChangeObservers newF = (IFragmentChangeObservers) newFragment;

        if (currentF != null) currentF.getFragmentChangeObservers().remove(this);
        // The new fragment must implement IFragmentChangeObservers or the cast above throws.
        newF.getFragmentChangeObservers().add(this);
        currentFragment = newFragment;
    }
}
