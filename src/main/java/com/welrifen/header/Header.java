/*
 * Sets up the plain header of a screen: its back button, title and status text, the single header
 * button, and the switch to the multi-select header. wireUp registers an observer with the shared
 * MultiSelector and notifies it at once, so the header matches the current selection state
 * straight away. unWire removes that same observer instance, so each wireUp is meant to be paired
 * with an unWire.
 */
package com.welrifen.header;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.welrifen.core.item.multiselect.MultiSelector;
import com.welrifen.observers.Observer;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.Constants;
import com.torvenex.android.applications.welrifen.v1_0.R;

public final class Header implements Constants {
	
    private Observer multiSelectionObserver;

    public void wireUp(final View view, final Activity activity, String title, String status, HeaderFeed.IBackAction backAction) {
		
    	// Passing the top layout id shows the normal header row and hides the multi-select row
    	// before anything else is set.
    	HeaderFeed.setHeaderBackListener(view, activity, R.id.LinearLayoutHeaderTop, backAction);

    	updateHeaderText(view, title, status);

    	// A null listener hides and disables the header button and its icon; the title becomes its
    	// content description.
    	new HeaderButton().configure(activity, view, null, title);

    	// Created only once per Header, so unWire removes exactly the instance that was added.
    	if (multiSelectionObserver == null) {
            multiSelectionObserver = new MultiSelectHeaderObserver(view, R.id.LinearLayoutHeaderTop, R.id.LinearLayoutHeaderMultiSelect);
        }
        MultiSelector.getInstance().observers.add(multiSelectionObserver);
        // Pushes the current selection state to observers at once instead of waiting for the next
        // change.
        MultiSelector.getInstance().notifyObservers();
    }

    public void unWire() {
        MultiSelector.getInstance().observers.remove(multiSelectionObserver);
    }

	public static void updateHeaderText(View view, String title, String status) {

		TextView textView1 = (TextView) view.findViewById(R.id.TextViewHeaderTitle);
		AndroidUtil.setIfDifferent(textView1, title);
		
		TextView textView2b = (TextView) view.findViewById(R.id.TextViewHeaderStatus);
		AndroidUtil.setIfDifferent(textView2b, status);
		// A null status hides the status line; any non-null status, including an empty one, leaves
		// it visible.
		AndroidUtil.setVisibility(view, R.id.TextViewHeaderStatus, status != null);
	}
}
