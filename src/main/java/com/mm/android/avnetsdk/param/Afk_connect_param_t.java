/*
 * Connection target: a server IP, a port, and a channel number.
 */
package com.mm.android.avnetsdk.param;

public class Afk_connect_param_t
{
	public String strSevIp;
	public int nSevPort;
	public int nChannel;
}
