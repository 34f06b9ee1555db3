/*
 * Writes debug logs, prefixing the message with file:line when a caller's stack frame is passed.
 */
package com.mm.android.dahua.utility;

import android.util.Log;

public class LogHelper
{
	public static void d(String tag, String msg, StackTraceElement where)
	{
		if(where == null)
		{
			Log.d(tag, msg);
		}
		else
		{
			Log.d(tag, where.getFileName() + ":" + where.getLineNumber() + " " + msg);
		}
	}
}
