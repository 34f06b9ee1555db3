/*
 * System-info input: an int type selector and a string value.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_SysInfo
{
	public int nType;
	public String value;
}
