/*
 * Transmit output: a success flag and the reply content string.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_Transmit
{
	public boolean success;
	public String content;
}
