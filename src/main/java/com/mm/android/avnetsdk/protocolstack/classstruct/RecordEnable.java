/*
 * Record capability holder with a single int flag, isSupportNewA5Query.
 */
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class RecordEnable
{
	public int isSupportNewA5Query;
}
