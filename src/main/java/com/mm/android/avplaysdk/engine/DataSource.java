package com.mm.android.avplaysdk.engine;

import com.mm.android.avplaysdk.AVPlayer;

/**
 * A stream player's input: data goes into the indexer and the engine is asked to send it on.
 */
public class DataSource {
	private AVPlayer m_player;
	private DataIndexer m_indexer = new DataIndexer();

	public DataSource(AVPlayer player) {
		m_player = player;
	}

	public DataIndexer getIndexer() {
		return m_indexer;
	}

	public void inputData(byte[] data, int nOffset, int nLength) {
		m_indexer.inputData(data, nOffset, nLength);
		EngineModel.instance().notifySendData(m_player);
	}

	/**
	 * Called by the engine after a send: while data remains, another send is asked for.
	 */
	public void notifyInputData(long lRemain) {
		if (lRemain > 0) {
			EngineModel.instance().notifySendData(m_player);
		}
	}
}
