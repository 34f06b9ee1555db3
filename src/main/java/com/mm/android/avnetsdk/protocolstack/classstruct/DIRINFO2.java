/*
 * A found record file with its start and end split into fields; SearchRecordResponse fills every
 * field except HInt and ImportantRecID, which stay 0.
 */
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class DIRINFO2
{
	public int nSYear;
	public int nSMonth;
	public int nSDay;
	public int nSHour;
	public int nSMin;
	public int nSSec;
	public int nEYear;
	public int nEMonth;
	public int nEDay;
	public int nEHour;
	public int nEMin;
	public int nESec;
	public int nCardNo;
	public int nAudioOrVideo;
	public int alarm;
	public int nFileSize;
	public int nStartCluster;
	public int nDriveNo;
	public int HInt;
	public int ImportantRecID;
	public int RecType;
}
