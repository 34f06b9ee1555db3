package com.mm.android.tplayer;

/**
 * Stand-in for the UDP search library's listener interface (see MulticastClient).
 */
public interface MulticastListener {
	/** One datagram received; buffer holds nLen bytes from offset. */
	int onData(byte[] buffer, int nLen, int offset);

	/** The search timeout passed; searchResult is 0. */
	void onSearchFinish(int searchResult);
}
