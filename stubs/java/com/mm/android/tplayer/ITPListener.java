package com.mm.android.tplayer;

/**
 * Stand-in for the TCP library's listener interface (see TPObject).
 */
public interface ITPListener {
	/** One whole packet (32-byte header and body) received on src. */
	int onData(TPObject src, byte[] packet);

	/** The link of src dropped while disconnect detection was on. */
	void onDisconnect(TPObject src);
}
