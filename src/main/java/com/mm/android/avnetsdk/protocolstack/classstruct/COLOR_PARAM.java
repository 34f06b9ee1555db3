/*
 * One colour setting as four signed bytes, read and written by NativeProtocolHelper.
 */
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class COLOR_PARAM
{
	public byte Brightness;
	public byte Contrast;
	public byte Saturation;
	public byte Hue;
}
