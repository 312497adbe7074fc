/*
 * Keeps one app-wide, newest-first list of at most MAX_ENTRIES event log entries and serves it to
 * list views as rows of time and event text. Any thread may call addEntry: the entry is built and
 * written to the system log at once, while the list change runs on the main thread, either right
 * away or posted to it. getView needs init to have supplied a Context first, since it inflates
 * rows with it.
 */
package com.welrifen.activity.eventlog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrifen.themes.Themes;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.DateUtil;
import com.welrifen.util.LOG;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.util.Vector;

public class EventLogAdapter extends BaseAdapter 
{
	/**
	 * Cap on kept entries; once it is reached, each new entry pushes out the oldest one.
	 */
	public static final int MAX_ENTRIES = 250;
	private static EventLogAdapter eventLogAdapter = new EventLogAdapter();
	private Vector<EventLogEntry> entries = new Vector<EventLogEntry>();
	private Context context = null;

	public void init(Context context )
	{
		this.context = context;
	}
	
	public static EventLogEntry addEntry(String event, Exception e )
	{
		// A null exception becomes an empty detail string, so callers may log plain events with
		// the one-argument overload.
		String s = e == null ? "" : e.toString();
		final EventLogEntry ale = new EventLogEntry(event,s);

		// The list is changed on the main thread only, together with the notify call, so a list
		// that shows it never sees the count change unannounced.
		Runnable add = new Runnable()
		{
			public void run()
			{
				// Trims to MAX_ENTRIES - 1 before inserting, so the size never exceeds MAX_ENTRIES.
				// The last index is removed here, which is the oldest end of the list.
				while( getInstance().entries.size() >= MAX_ENTRIES )
				{
					getInstance().entries.remove(getInstance().entries.size() - 1);
				};
				getInstance().entries.add(0,ale);
				getInstance().notifyDataSetChanged();
			}
		};
		// Off the main thread the add is only posted, so the returned entry may not be in the list
		// yet when this method returns.
		if (AndroidUtil.isOnMainThread())
		{
			add.run();
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(add);
		}

		LOG.i(EventLogAdapter.class, "Application log: " + ale.toString() );
		
		return ale;
		
	};

	
	public static EventLogEntry addEntry(String event)
	{ 
		return EventLogAdapter.addEntry(event, null); 
	};
	
	public static EventLogAdapter getInstance()
	{
		return EventLogAdapter.eventLogAdapter;
	};
	
	@Override
	public int getCount() 
	{
		return entries.size();
	}

	@Override
	public Object getItem(int position)
	{
		return entries.elementAt(position);
	}
	
	@Override
	public long getItemId(int position) 
	{
		// Ids are positions, which shift by one each time a new entry is inserted at index 0.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;

		// Reuses a recycled row when one is given and inflates a fresh one otherwise; either way
		// its fields are refilled below.
		if( convertView == null )
		{
			view = AndroidUtil.inflateLayout(
				this.context, 
				null, 
				R.layout.event_log_row_layout);
		}
		else
		{
			view = convertView;
		};
		
		TextView textViewActivityLogEvent = (TextView)view.findViewById(R.id.textViewActivityLogEvent);
		TextView textViewActivityLogDateTime = (TextView)view.findViewById(R.id.textViewActivityLogDateTime);
		EventLogEntry entry = entries.elementAt(position);
		
		// Shows month/day and 24-hour time only, without the year.
		textViewActivityLogDateTime.setText(DateUtil.formatDate(entry.dateTime, "MM/dd HH:mm"));
		textViewActivityLogEvent.setText(entry.event);
		
		Themes.Adapters.Row.Selector.apply(view);
		return view;
	}
}
