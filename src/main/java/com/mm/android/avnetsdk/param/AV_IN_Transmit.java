/*
 * Transmit input holding the raw method content string.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_Transmit
{
	public String methodContent;
}
