/*
 * LAN search input: a timeout, a search ID, and the listener for found devices.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_SearchLanDevice
{
	public int timeout;
	public int id;
	public SearchLanDeviceListener searchDeviceListener;
}
