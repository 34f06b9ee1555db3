/*
 * Input holding the target string for an attach-call-state call.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_AttachCallState
{
	public String target;
}
