/*
 * Device attribute pair: alarm input and alarm output capability ints.
 */
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class ClassDevATTR
{
	public int iAlarmInCaps;
	public int iAlarmOutCaps;
}
