/*
 * Date and time held as separate int fields, with no range check on any of them; the no-argument
 * constructor leaves every field at 0.
 */
package com.mm.android.avnetsdk.param;

import java.util.Locale;

public class AV_Time
{
	public int nYear;
	public int nMonth;
	public int nDay;
	public int nHour;
	public int nMinute;
	public int nSecond;
	public int nMillisecond;

	public AV_Time()
	{
	}

	public AV_Time(int year, int month, int day, int hour, int minute, int second, int millisecond)
	{
		nYear = year;
		nMonth = month;
		nDay = day;
		nHour = hour;
		nMinute = minute;
		nSecond = second;
		nMillisecond = millisecond;
	}

	/**
	 * Formats as zero-padded year-month-day hour:minute:second using Locale.US, so the digits stay
	 * ASCII whatever the default locale is, and milliseconds are dropped; for example, year 5,
	 * month 3, day 9 gives 0005-03-09.
	 */
	@Override
	public String toString()
	{
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
				nYear, nMonth, nDay, nHour, nMinute, nSecond);
	}
}
