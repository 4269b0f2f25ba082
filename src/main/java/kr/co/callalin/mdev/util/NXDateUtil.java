package kr.co.callalin.mdev.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts in SimpleDateFormat patterns, such as "yyyyMMddHHmmss".
 */
public class NXDateUtil
{
	public static String getCurrentTimeFormat(String format)
	{
		return new SimpleDateFormat(format, Locale.US).format(new Date());
	}

	/**
	 * Moves the date given in format by hours; an unreadable date is returned as it is.
	 */
	public static String changeHour(String date, String format, int hours)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		try
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(sdf.parse(date));
			cal.add(Calendar.HOUR_OF_DAY, hours);
			return sdf.format(cal.getTime());
		}
		catch (ParseException e)
		{
			return date;
		}
	}

	/**
	 * Rewrites a date from one format into another; an unreadable date is returned as it is.
	 */
	public static String formattedDate(String date, String fromFormat, String toFormat)
	{
		try
		{
			Date d = new SimpleDateFormat(fromFormat, Locale.US).parse(date);
			return new SimpleDateFormat(toFormat, Locale.US).format(d);
		}
		catch (ParseException e)
		{
			return date;
		}
	}
}
