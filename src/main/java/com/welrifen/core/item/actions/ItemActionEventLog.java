/*
 * Popup action bound at construction to one event log entry, which it shows in a log viewer; the
 * item argument is ignored.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.welrifen.activity.eventlog.EventLogEntry;
import com.welrifen.activity.eventlog.LogEntryViewer;
import com.welrifen.core.item.Item;

public class ItemActionEventLog implements IItemAction
{
	/**
	 * Set once; the builder passes the item's last log entry after checking that it is not null.
	 */
	private final EventLogEntry	eventLogEntry;

	public ItemActionEventLog( EventLogEntry eventLogEntry )
	{
		this.eventLogEntry = eventLogEntry;
	}

	@Override
	public String getTitle()
	{
		return "Error message";
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		new LogEntryViewer().show( activity, eventLogEntry );
	}
}
