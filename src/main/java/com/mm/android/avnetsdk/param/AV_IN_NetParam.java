/*
 * Network tuning with defaults: 3000 for wait and connect time, 3 tries, and 500 between them.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_NetParam
{
	public int nWaitTime = 3000;
	public int nConntryNum = 3;
	public int nConnTime = 3000;
	public int nConnSpanTime = 500;
}
