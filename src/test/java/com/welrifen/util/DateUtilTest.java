/*
 * Checks DateUtil's parsing, formatting, duration, relative-time and refresh-schedule helpers
 * against fixed UTC instants. setUp switches the JVM default time zone to UTC and tearDown
 * restores the saved zone. Results that depend on the local zone are therefore the same on every
 * machine, and later tests do not inherit the change. The utc helper builds each expected instant
 * field by field.
 */
package com.welrifen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

	private TimeZone saved;

	@Before
	public void setUp() {
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(saved);
	}

	/**
	 * month is 1-based here and is shifted to Calendar's 0-based month; clear() leaves the
	 * milliseconds at zero.
	 */
	private static long utc(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTimeInMillis();
	}

	@Test
	public void parsesFeedDatesInTheirForms() {
		// Each form below names this one instant: 16:22:23 at +0200 is 14:22:23 UTC.
		long expected = utc(2006, 6, 14, 14, 22, 23);
		assertEquals(expected, DateUtil.parseDate("Wed, 14 Jun 2006 16:22:23 +0200").getTime());
		assertEquals(expected, DateUtil.parseDate("Wed, 14 Jun 2006 14:22:23 GMT").getTime());
		assertEquals(expected, DateUtil.parseDate("14 Jun 2006 14:22:23 +0000").getTime());
		assertEquals(expected, DateUtil.parseDate("2006-06-14T16:22:23+02:00").getTime());
		// The expected value has zero milliseconds, so the .5 fraction is dropped rather than
		// kept.
		assertEquals(expected, DateUtil.parseDate("2006-06-14T14:22:23.5Z").getTime());
		assertEquals(utc(2006, 6, 14, 0, 0, 0), DateUtil.parseDate("2006-06-14").getTime());
		// Text in no known form and the empty string both give null rather than an exception.
		assertNull(DateUtil.parseDate("last Tuesday"));
		assertNull(DateUtil.parseDate(""));
	}

	@Test
	public void reformatsIsoDatesAsRfc822WithTheirZone() {
		String out = "EEE, d MMM yyyy HH:mm:ss Z";
		// The input pattern has no zone field, yet the +02:00 offset is applied, so 16:22 there
		// prints as 14:22 +0000.
		assertEquals("Wed, 14 Jun 2006 14:22:23 +0000", DateUtil.formatDate("2006-06-14T16:22:23+02:00", "yyyy-MM-dd'T'HH:mm:ss", out));
		assertEquals("Wed, 14 Jun 2006 14:22:23 +0000", DateUtil.formatDate("2006-06-14T14:22:23.123Z", "yyyy-MM-dd'T'HH:mm:ss", out));
		// no zone: the local one (UTC here)
		assertEquals("Wed, 14 Jun 2006 14:22:23 +0000", DateUtil.formatDate("2006-06-14T14:22:23", "yyyy-MM-dd'T'HH:mm:ss", out));
		// Unparseable input comes back unchanged.
		assertEquals("not a date", DateUtil.formatDate("not a date", "yyyy-MM-dd'T'HH:mm:ss", out));
		assertEquals("", DateUtil.formatDate((Date) null, out));
	}

	@Test
	public void formatsDurationsAndRelativeTimes() {
		assertEquals("1:30", DateUtil.formatTime(90));
		assertEquals("0:05", DateUtil.formatTime(5));
		// 3665 s is 1 h, 1 min, 5 s, and once hours are present the minutes get two digits.
		assertEquals("1:01:05", DateUtil.formatTime(3665));

		Date now = new Date(utc(2020, 3, 1, 12, 0, 0));
		assertEquals("just now", DateUtil.getRelativeTime(new Date(now.getTime() - 30 * 1000L), now));
		assertEquals("1 minute ago", DateUtil.getRelativeTime(new Date(now.getTime() - 60 * 1000L), now));
		assertEquals("2 hours ago", DateUtil.getRelativeTime(new Date(now.getTime() - 2 * 3600 * 1000L), now));
		assertEquals("3 days ago", DateUtil.getRelativeTime(new Date(now.getTime() - 3 * 24 * 3600 * 1000L), now));
		// Jan 1 is 60 days before Mar 1 2020, and here the result is a calendar date rather than a
		// count of days.
		assertEquals("Jan 1, 2020", DateUtil.getRelativeTime(new Date(utc(2020, 1, 1, 0, 0, 0)), now));
		assertEquals("", DateUtil.getRelativeTime(null, now));
	}

	@Test
	public void nextRefreshIsAlignedToThePreferredTime() {
		// Calendar.getInstance() uses the default zone, which setUp made UTC, so the times named
		// in the comments below are UTC.
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(utc(2020, 3, 1, 13, 5, 0));
		// 12:00 every 6 hours: 12:00, 18:00, ... -> 18:00 is the first after 13:05
		assertEquals(utc(2020, 3, 1, 18, 0, 0), DateUtil.getNextTimeAtInterval(start, "12:00", 6).getTimeInMillis());
		// 23:30 every 4 hours lies ahead of 13:05; steps go back from it: 15:30
		assertEquals(utc(2020, 3, 1, 15, 30, 0), DateUtil.getNextTimeAtInterval(start, "23:30", 4).getTimeInMillis());
		// exactly on a step
		start.setTimeInMillis(utc(2020, 3, 1, 18, 0, 0));
		assertEquals(utc(2020, 3, 1, 18, 0, 0), DateUtil.getNextTimeAtInterval(start, "12:00", 6).getTimeInMillis());
		// no preferred time: one interval on
		assertEquals(utc(2020, 3, 2, 0, 0, 0), DateUtil.getNextTimeAtInterval(start, "999", 6).getTimeInMillis());
	}
}
