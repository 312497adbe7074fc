/*
 * Holds one event log record: its event text, exception text and creation time, with a text form
 * for logging that adds the exception line only when that text is non-empty, and a cause looked up
 * from it.
 */
package com.welrifen.activity.eventlog;

import com.welrifen.util.HttpErrors;
import com.welrifen.util.StringUtil;

import java.util.Date;

public class EventLogEntry
{
	public Date dateTime = new Date();
	public String event = "";
	public String exception = "";
	
	public EventLogEntry(String event, String exception)
	{
		this.event = event;
		this.exception = StringUtil.killNull(exception);
	};

	@Override
	public String toString()
	{
		String s = "Event: " + this.event; 
		if( this.exception.length() > 0 )
		{
			s = s + "\nException: " + this.exception;
		};
		
		return s;
	};
	
	public String getCause()
	{
		return new HttpErrors().getCause(exception);
	};
	
};
