/*
 * Login output: an error code plus what the device reported, mostly the same facts LoginResponse
 * reads into Afk_dvrdevice_info.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_Login
{
	public AV_Login_ErrorCode emErrorCode;
	public int nDeviceType;
	public int nProtocolVersion;
	public String strDeviceType;
	public int nVideoStandard;
	public int nChannelCount;
	public int nDigitalChnNum;
	public int nAlarmInCount;
	public int nAlarmOutCount;
	public boolean isSupportPreview;
}
