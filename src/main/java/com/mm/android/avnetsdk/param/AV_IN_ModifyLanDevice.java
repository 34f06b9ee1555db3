/*
 * Input carrying the LanDevice whose network settings are to be changed.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_ModifyLanDevice
{
	public LanDevice lanDevice;
}
