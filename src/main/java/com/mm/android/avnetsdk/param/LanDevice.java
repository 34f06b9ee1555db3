/*
 * A device found on the LAN: its MAC, network settings, port, type and login credentials.
 */
package com.mm.android.avnetsdk.param;

public class LanDevice
{
	public String MAC;
	public String IP;
	public String SubMask;
	public String Gateway;
	public int port;
	public String deviceType;
	public String userName;
	public String password;
}
