package com.welrifen.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parsing and formatting. Month and day names are English (Locale.US), as feeds write them.
 */
public class DateUtil {

	/**
	 * The forms feeds use for pubDate: RFC 822 with and without weekday, seconds or numeric zone,
	 * and ISO 8601.
	 */
	private static final String[] PARSE_PATTERNS = {
		"EEE, d MMM yyyy HH:mm:ss Z",
		"EEE, d MMM yyyy HH:mm:ss z",
		"d MMM yyyy HH:mm:ss Z",
		"d MMM yyyy HH:mm:ss z",
		"EEE, d MMM yyyy HH:mm Z",
		"EEE, d MMM yyyy HH:mm z",
		"EEE, d MMM yyyy HH:mm:ss",
		"yyyy-MM-dd'T'HH:mm:ssZ",
		"yyyy-MM-dd'T'HH:mm:ss",
		"EEE, d MMM yyyy",
		"d MMM yyyy",
		"yyyy-MM-dd"
	};

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * A null date gives the empty string.
	 */
	public static String formatDate(Date date, String pattern) {
		if (date == null) return "";
		// A new SimpleDateFormat for each call, because the class is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Reformats a date written in inPattern. A zone after the parsed part ("Z", "+01:00" or
	 * "+0100") is honoured; without one the local zone is assumed. Text that does not parse is
	 * returned unchanged.
	 */
	public static String formatDate(String date, String inPattern, String outPattern) {
		String text = date.trim();
		SimpleDateFormat in = new SimpleDateFormat(inPattern, Locale.US);
		ParsePosition position = new ParsePosition(0);
		// With a ParsePosition the parse stops at the first unused character instead of failing,
		// which leaves any zone text for the checks below.
		Date parsed = in.parse(text, position);
		// Text that does not parse is returned as given, untrimmed.
		if (parsed == null) return date;

		String rest = text.substring(position.getIndex()).trim();
		// Drops fractions of a second, e.g. ".123Z".
		if (rest.startsWith(".")) {
			int i = 1;
			while (i < rest.length() && Character.isDigit(rest.charAt(i))) i++;
			rest = rest.substring(i);
		}
		TimeZone zone = null;
		if (rest.equals("Z")) {
			zone = TimeZone.getTimeZone("GMT");
		} else if (rest.matches("[+-]\\d\\d:?\\d\\d")) {
			// "+0100" and "+01:00" both become "GMT+01:00": the sign and hour are the first three
			// characters, and the minutes are the last two.
			zone = TimeZone.getTimeZone("GMT" + rest.substring(0, 3) + ":" + rest.substring(rest.length() - 2));
		}
		if (zone != null) {
			in.setTimeZone(zone);
			// Parsed again from the start with the zone set, so the fields are read as times in
			// that zone.
			parsed = in.parse(text, new ParsePosition(0));
		}
		// The output uses the device's default time zone.
		return formatDate(parsed, outPattern);
	}

	/**
	 * Seconds as "h:mm:ss", or "m:ss" under an hour.
	 */
	public static String formatTime(int seconds) {
		// E.g. 3725 seconds gives "1:02:05", and 65 gives "1:05".
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		int secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%d:%02d", minutes, secs);
	}

	/**
	 * Parses a feed date; null when the text matches none of the known forms.
	 */
	public static Date parseDate(String date) {
		if (date == null) return null;
		String text = date.trim();
		if (text.length() == 0) return null;
		// ISO zones "Z" and "+01:00" are written the RFC 822 way for the Z pattern.
		String iso = text.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2").replaceFirst("\\.\\d+(?=[+-]\\d{4}$|$)", "");
		for (String pattern : PARSE_PATTERNS) {
			// Only the ISO patterns get the rewritten text; RFC 822 forms are tried on the trimmed
			// original.
			String candidate = pattern.startsWith("yyyy") ? iso : text;
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			// Strict parsing rejects out-of-range fields, such as month 13, instead of rolling
			// them over.
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date parsed = format.parse(candidate, position);
			// The whole text must be used, so a pattern that covers only the start of a longer
			// form does not match.
			if (parsed != null && position.getIndex() == candidate.length()) {
				return parsed;
			}
		}
		LOG.w(DateUtil.class, "Unparsable date: " + date);
		return null;
	}

	/**
	 * How long before now the date was, e.g. "5 minutes ago"; a month or more back gives the date.
	 */
	public static String getRelativeTime(Date date, Date now) {
		if (date == null) return "";
		// A date in the future gives a negative difference, which counts as "just now".
		long difference = now.getTime() - date.getTime();
		if (difference < MINUTE) return "just now";
		if (difference < HOUR) return plural(difference / MINUTE, "minute");
		if (difference < DAY) return plural(difference / HOUR, "hour");
		// Under 30 days gives days, e.g. "29 days ago"; from 30 days on, the date is shown.
		if (difference < 30 * DAY) return plural(difference / DAY, "day");
		return formatDate(date, "MMM d, yyyy");
	}

	private static String plural(long count, String unit) {
		// A count of 1 gives "1 minute ago"; any other count takes the plural.
		return count + " " + unit + (count == 1 ? "" : "s") + " ago";
	}

	/**
	 * The first time at or after start that lies a whole number of intervals from the preferred
	 * refresh time ("HH:mm") of the start's day. Without a preferred time ("999" or not a time) the
	 * next time is one interval after start.
	 */
	public static Calendar getNextTimeAtInterval(Calendar start, String refreshTime, int intervalHours) {
		Calendar next = (Calendar) start.clone();
		// null gives no parts, and "999" gives one part; both take the one-interval branch.
		String[] parts = refreshTime == null ? new String[0] : refreshTime.split(":");
		if (parts.length != 2) {
			// This branch keeps start's seconds and milliseconds; the branch below zeroes them.
			next.add(Calendar.HOUR_OF_DAY, intervalHours);
			return next;
		}
		// Two parts that are not numbers throw NumberFormatException; only a text without exactly
		// one colon falls back.
		next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
		next.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		long interval = intervalHours * HOUR;
		long behind = start.getTimeInMillis() - next.getTimeInMillis();
		// Steps are counted in whole intervals, forward or backward from the preferred time.
		long steps = (long) Math.ceil(behind / (double) interval);
		next.setTimeInMillis(next.getTimeInMillis() + steps * interval);
		return next;
	}
}
