/*
 * Playback callbacks, each given the player handle: resolution changes, position updates with the
 * current file, finish, frame loss, unsupported encoding, and generic PlayEvent notices.
 */
package com.mm.android.avnetsdk.param;

import com.mm.android.avplaysdk.PlayEvent;

public interface PlayerEventListener
{
	void onResolutionChange(AV_HANDLE h, int nWidth, int nHeight);
	int onPlayPos(AV_HANDLE h, AV_PlayPosInfo pos, RecordFileInfo file);
	void playBackFinish(AV_HANDLE h);
	void onFrameLost(AV_HANDLE h);
	void onNotSupportedEncode(AV_HANDLE h);
	void onPlayEvent(AV_HANDLE h, PlayEvent event);
}
