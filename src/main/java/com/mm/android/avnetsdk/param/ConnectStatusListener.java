/*
 * Callback told, with the login handle, when that login's connection drops.
 */
package com.mm.android.avnetsdk.param;

public interface ConnectStatusListener
{
	void onDisConnect(AV_HANDLE hLoginID);
}
