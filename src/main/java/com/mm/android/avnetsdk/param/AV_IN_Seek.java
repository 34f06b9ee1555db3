/*
 * Seek input: the AV_Time position to move playback to.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_Seek
{
	public AV_Time stuPlayPos;
}
