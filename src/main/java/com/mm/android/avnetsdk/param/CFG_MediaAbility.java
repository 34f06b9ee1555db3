/*
 * Media capability query key: an info type and a channel ID.
 */
package com.mm.android.avnetsdk.param;

public class CFG_MediaAbility
{
	public int nInfoType;
	public int nChannelID;
}
