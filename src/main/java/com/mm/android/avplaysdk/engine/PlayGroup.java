package com.mm.android.avplaysdk.engine;

import com.mm.android.avplaysdk.AVPlayer;

/**
 * A stream player and its data source, as registered with EngineModel.
 */
public class PlayGroup {
	private AVPlayer m_player;
	private DataSource m_dataSource;

	public PlayGroup(AVPlayer player, DataSource dataSource) {
		m_player = player;
		m_dataSource = dataSource;
	}

	public AVPlayer getPlayer() {
		return m_player;
	}

	public DataSource getDataSource() {
		return m_dataSource;
	}
}
