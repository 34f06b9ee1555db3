/*
 * Input holding the target string for a detach-call-state call.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_DetachCallState
{
	public String target;
}
