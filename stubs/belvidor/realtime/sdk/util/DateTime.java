// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * A point in time, taken when the object is made, in a time zone; get() formats it.
 */
public class DateTime
{
	private final Date date;
	private final TimeZone time_zone;

	/**
	 * Now, in the local time zone.
	 */
	public DateTime()
	{
		date = new Date();
		time_zone = TimeZone.getDefault();
	}

	/**
	 * Now, in the zone the given number of milliseconds ahead of GMT (0 gives GMT).
	 */
	public DateTime(long gmt_offset_ms)
	{
		date = new Date();
		time_zone = new SimpleTimeZone((int)gmt_offset_ms, "GMT");
	}

	/**
	 * Now, in the zone the given number of milliseconds ahead of GMT (0 gives GMT).
	 */
	public DateTime(int gmt_offset_ms)
	{
		this((long)gmt_offset_ms);
	}

	/**
	 * Formats this time with a SimpleDateFormat pattern, for example "MMddHHmmss".
	 */
	public String get(String pattern)
	{
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(time_zone);
		return format.format(date);
	}
}
