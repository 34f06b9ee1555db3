/*
 * Playback-by-file input: the file path, the Android View to draw on, and an event listener.
 */
package com.mm.android.avnetsdk.param;

import android.view.View;

public class AV_IN_PlayBackByFile
{
	public String FilePath;
	public View playView;
	public PlayerEventListener playerEventListener;
}
