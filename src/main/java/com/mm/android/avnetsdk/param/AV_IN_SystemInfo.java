/*
 * System-info input holding only a config name.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_SystemInfo
{
	public String strCfgName;
}
