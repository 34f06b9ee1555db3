/*
 * Login input: device address and port, credentials, device type, cloud flag, and a listener told
 * of disconnects by login handle.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_Login
{
	public String strDevIP;
	public int nDevPort;
	public String strUsername;
	public String strPassword;
	public int deviceType;
	public boolean bCloudLogin;
	public int nSpecCap;
	public ConnectStatusListener connStatusListener;
}
