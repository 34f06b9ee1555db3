package com.mm.android.ddns;

/**
 * What the DDNS service knows of a device: its P2P type (0 none, 1 or 2), serial and port.
 */
public class DDNSDevice {
	public int p2pType;
	public String devSequence;
	public int port;
}
