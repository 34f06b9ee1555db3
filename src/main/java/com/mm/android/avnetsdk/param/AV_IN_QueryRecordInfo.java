/*
 * Record query input: time range, channel, type and sub-type, matching the values
 * SearchRecordRequest.setParam takes.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_QueryRecordInfo
{
	public AV_Time stuStartTime;
	public AV_Time stuEndTime;
	public int nChannelID;
	public int nRecordType;
	public int nSubType;
}
