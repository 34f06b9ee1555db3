package com.mm.android.avnetsdk.module.playback;

/**
 * State of a playback.
 */
public enum PlayerState {
	Stop,
	Playing,
	Pause
}
