/*
 * Player status events; AVPlayer reports PLAY_END when playback finishes.
 */
package com.mm.android.avplaysdk;

public enum PlayEvent
{
	PLAY_END,
	DOWNLOAD_END
}
