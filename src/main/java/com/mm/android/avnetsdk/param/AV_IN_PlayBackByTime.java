/*
 * Playback-by-time input: channel, start and end AV_Time, record type, target View, listener, and
 * a download path.
 */
package com.mm.android.avnetsdk.param;

import android.view.View;

public class AV_IN_PlayBackByTime
{
	public int nChannelID;
	public AV_Time stuStartTime;
	public AV_Time stuEndTime;
	public int nRecordType;
	public View playView;
	public PlayerEventListener playerEventListener;
	public String strDownloadPath;
}
