/*
 * Named-config input: config name and channel, the two fields F6ConfigGetRequest sends.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_NewConfig
{
	public String strCfgName;
	public int nChannelID;
}
