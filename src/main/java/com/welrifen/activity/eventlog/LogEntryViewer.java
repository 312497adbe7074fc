/*
 * Shows one event log entry in a dialog with its event text, its exception detail and the cause
 * derived from that detail.
 */
package com.welrifen.activity.eventlog;

import android.content.Context;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class LogEntryViewer 
{
	public LogEntryViewer()
	{
	};
	
	public void show(Context context, EventLogEntry logEntry )
	{
		// The dialog is built before its fields are filled because the text views live in the
		// custom view the builder creates; show comes last so they are already filled when it
		// appears.
		MaterialDialog dialog = new MaterialDialog.Builder(context)
		.title("Event log entry")
		.customView(R.layout.event_log_entry_view_layout, false)
		.positiveText("OK")
		.build();
			
		TextView textEvent = (TextView)dialog.getCustomView().findViewById(R.id.TextViewEvent);
		textEvent.setText(logEntry.event);
	
		TextView textViewDetail = (TextView)dialog.getCustomView().findViewById(R.id.TextViewDetail);
		textViewDetail.setText(logEntry.exception);
		
		TextView textViewCause = (TextView)dialog.getCustomView().findViewById(R.id.TextViewCause);
		textViewCause.setText(logEntry.getCause());
		
		dialog.show();
	};
	
};
