/*
 * Playback position: the start, current and end times of what is playing.
 */
package com.mm.android.avnetsdk.param;

public class AV_PlayPosInfo
{
	public AV_Time startTime;
	public AV_Time curTime;
	public AV_Time endTime;
}
