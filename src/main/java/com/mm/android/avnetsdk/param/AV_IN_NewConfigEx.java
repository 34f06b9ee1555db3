/*
 * Like AV_IN_NewConfig, plus an object to set as the config.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_NewConfigEx
{
	public String strCfgName;
	public int nChannelID;
	public Object setBuffer;
}
