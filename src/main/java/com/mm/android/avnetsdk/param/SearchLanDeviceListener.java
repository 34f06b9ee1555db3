/*
 * LAN search callbacks: one per found device, tagged with the search ID, plus a finish result.
 */
package com.mm.android.avnetsdk.param;

public interface SearchLanDeviceListener
{
	void onFindDevice(int searchId, LanDevice device);
	void onSearchFinish(int result);
}
