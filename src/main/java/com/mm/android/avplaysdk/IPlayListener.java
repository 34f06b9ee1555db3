package com.mm.android.avplaysdk;

/**
 * Player callbacks, called on the player's thread.
 */
public interface IPlayListener {
	int onSolutionChanged(IPlayHandle hPlayHandle, int nWidth, int nHeight);

	/** Times in seconds since 1970 (UTC): first frame, last frame, frame shown now. */
	int onPlayPosition(IPlayHandle hPlayHandle, int nStartTime, int nEndTime, int nCurTime);

	int onLostFrame(IPlayHandle hPlayHandle);

	int onNotSupportStream(IPlayHandle hPlayHandle);

	int onPlayStatus(PlayEvent playEvent);
}
