/*
 * Pause input carrying a single pause flag.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_Pause
{
	public boolean bPause;
}
