package com.mm.android.avplaysdk;

import com.mm.android.avplaysdk.engine.DataSource;
import com.mm.android.avplaysdk.engine.PlayGroup;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;
import com.mm.android.avplaysdk.render.AudioRender;

/**
 * One native player and what it owns: its listener, the AudioRender while audio is open, and for
 * a stream the PlayGroup registered with EngineModel. The native player's callbacks come here and
 * go on to the IPlayListener.
 */
public class AVPlayer implements IPlayHandle, DHPlayer.PlayerListener {
	private long m_nativePlayer;
	private IPlayListener m_listener;
	private AudioRender m_audioRender;
	private int[] m_audioFormat;
	private PlayGroup m_playGroup;

	AVPlayer(long nativePlayer) {
		m_nativePlayer = nativePlayer;
	}

	public long getNativePlayer() {
		return m_nativePlayer;
	}

	void setListener(IPlayListener listener) {
		m_listener = listener;
	}

	PlayGroup getPlayGroup() {
		return m_playGroup;
	}

	/** Makes this player a stream player fed through a DataSource. */
	PlayGroup createPlayGroup() {
		m_playGroup = new PlayGroup(this, new DataSource(this));
		return m_playGroup;
	}

	synchronized boolean openAudio() {
		if (m_audioRender == null) {
			m_audioRender = new AudioRender();
			m_audioFormat = null;
		}
		DHPlayer.enableAudio(m_nativePlayer, true);
		return true;
	}

	synchronized boolean closeAudio() {
		DHPlayer.enableAudio(m_nativePlayer, false);
		if (m_audioRender == null) {
			return false;
		}
		m_audioRender.stopSound();
		m_audioRender = null;
		return true;
	}

	@Override
	public void onResolution(int nWidth, int nHeight) {
		if (m_listener != null) {
			m_listener.onSolutionChanged(this, nWidth, nHeight);
		}
	}

	@Override
	public void onPosition(int nStartTime, int nEndTime, int nCurTime) {
		if (m_listener != null) {
			m_listener.onPlayPosition(this, nStartTime, nEndTime, nCurTime);
		}
	}

	/** The sound is (re)started whenever the audio format changes. */
	@Override
	public synchronized void onAudio(byte[] pcm, int nSampleRate, int nChannels, int nBits) {
		if (m_audioRender == null) {
			return;
		}
		int[] format = {nSampleRate, nChannels, nBits};
		if (m_audioFormat == null || !java.util.Arrays.equals(format, m_audioFormat)) {
			m_audioFormat = m_audioRender.playSound(nChannels, nBits, nSampleRate) ? format : null;
		}
		// AudioRender takes at most 4096 bytes at a time.
		for (int nOffset = 0; nOffset < pcm.length; nOffset += 4096) {
			m_audioRender.inputData(pcm, nOffset, Math.min(4096, pcm.length - nOffset));
		}
	}

	@Override
	public void onEnd() {
		if (m_listener != null) {
			m_listener.onPlayStatus(PlayEvent.PLAY_END);
		}
	}

	@Override
	public void onNotSupport() {
		if (m_listener != null) {
			m_listener.onNotSupportStream(this);
		}
	}
}
