package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Time;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * Device times on the wire are seconds since 1970-01-01 00:00:00, counted as UTC.
 */
public class ProtocolDefine {
	public static long getSeconds(AV_Time time) {
		return LocalDateTime.of(time.nYear, time.nMonth, time.nDay, time.nHour, time.nMinute, time.nSecond)
				.toEpochSecond(ZoneOffset.UTC);
	}

	public static AV_Time getAV_Time(int seconds) {
		LocalDateTime t = LocalDateTime.ofEpochSecond(seconds & 0xffffffffL, 0, ZoneOffset.UTC);
		return new AV_Time(t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond(), 0);
	}

	/**
	 * Below 0, 0 or above 0 as t1 is before, equal to or after t2, to the second.
	 */
	public static int timeCmp(AV_Time t1, AV_Time t2) {
		return Long.compare(getSeconds(t1), getSeconds(t2));
	}
}
