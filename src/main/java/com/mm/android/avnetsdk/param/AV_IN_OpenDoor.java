/*
 * Input holding the target string for an open-door call.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_OpenDoor
{
	public String target;
}
