/*
 * One recorded file, with fields matching DIRINFO2; the start and end times are created empty so
 * callers can fill them in place.
 */
package com.mm.android.avnetsdk.param;

public class RecordFileInfo
{
	public int nCardNo;
	public int nAudioOrVideo;
	public int alarm;
	public int nFileSize;
	public int nStartCluster;
	public int nDriveNo;
	public int HInt;
	public int ImportantRecID;
	public int RecType;
	public AV_Time startTime = new AV_Time();
	public AV_Time endTime = new AV_Time();
}
