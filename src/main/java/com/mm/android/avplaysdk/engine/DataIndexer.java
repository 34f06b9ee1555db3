package com.mm.android.avplaysdk.engine;

import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

/**
 * The native indexer that buffers a stream's frames until the engine sends them to the player.
 */
public class DataIndexer {
	private long m_nativeIndexer = DHPlayer.createIndexer();

	public long getIndexer() {
		return m_nativeIndexer;
	}

	public void inputData(byte[] data, int nOffset, int nLength) {
		DHPlayer.inputIndexer(m_nativeIndexer, data, nOffset, nLength);
	}

	public void destroy() {
		DHPlayer.destroyIndexer(m_nativeIndexer);
		m_nativeIndexer = 0;
	}
}
