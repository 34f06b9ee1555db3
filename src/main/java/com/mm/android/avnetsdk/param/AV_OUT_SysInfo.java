/*
 * System-info output: a success flag and the value as an Object.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_SysInfo
{
	public boolean success;
	public Object val;
}
