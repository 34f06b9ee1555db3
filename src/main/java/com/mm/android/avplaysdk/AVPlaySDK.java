package com.mm.android.avplaysdk;

import android.view.View;

import com.mm.android.avplaysdk.engine.EngineModel;
import com.mm.android.avplaysdk.engine.PlayGroup;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

/**
 * The player API over the native player: a record file (openFile) or a stream (openStream, fed by
 * inputData through the EngineModel). Calls on a null handle fail.
 */
public class AVPlaySDK {
	private static long nativeOf(IPlayHandle hPlayHandle) {
		return hPlayHandle == null ? 0 : ((AVPlayer) hPlayHandle).getNativePlayer();
	}

	/**
	 * bIndex asks the native player to index the whole file first; the stand-in player always
	 * does.
	 */
	public static IPlayHandle openFile(String strFilePath, boolean bIndex) {
		long player = DHPlayer.createPlayer(0, 200, false);
		if (!DHPlayer.openFile(player, strFilePath)) {
			DHPlayer.destroyPlayer(player);
			return null;
		}
		return new AVPlayer(player);
	}

	/**
	 * A stream player; its PlayGroup is registered with the EngineModel, which starts on first use.
	 */
	public static IPlayHandle openStream() {
		if (!EngineModel.instance().start(EngineModel.SEND_DATA_MIN_THRESHOLD)) {
			return null;
		}
		AVPlayer player = new AVPlayer(DHPlayer.createPlayer(0, 200, true));
		EngineModel.instance().addPlayGroup(player.createPlayGroup());
		return player;
	}

	/** Stream data: whole or partial frames in the record-file format. */
	public static boolean inputData(IPlayHandle hPlayHandle, byte[] data, int nOffset, int nLength) {
		if (hPlayHandle == null || ((AVPlayer) hPlayHandle).getPlayGroup() == null) {
			return false;
		}
		((AVPlayer) hPlayHandle).getPlayGroup().getDataSource().inputData(data, nOffset, nLength);
		return true;
	}

	/** The view is where a native renderer draws; the stand-in draws nothing. */
	public static boolean play(IPlayHandle hPlayHandle, View view, IPlayListener listener) {
		if (hPlayHandle == null) {
			return false;
		}
		((AVPlayer) hPlayHandle).setListener(listener);
		return DHPlayer.play(nativeOf(hPlayHandle), (AVPlayer) hPlayHandle);
	}

	public static boolean pause(IPlayHandle hPlayHandle, boolean bPause) {
		return DHPlayer.pause(nativeOf(hPlayHandle), bPause);
	}

	public static void stop(IPlayHandle hPlayHandle) {
		DHPlayer.stop(nativeOf(hPlayHandle));
	}

	/**
	 * Frees the player; a stream player's PlayGroup leaves the EngineModel and its indexer is freed.
	 */
	public static void closeFile(IPlayHandle hPlayHandle) {
		if (hPlayHandle == null) {
			return;
		}
		AVPlayer player = (AVPlayer) hPlayHandle;
		player.closeAudio();
		PlayGroup playGroup = player.getPlayGroup();
		if (playGroup != null) {
			EngineModel.instance().removePlayGroup(playGroup);
			playGroup.getDataSource().getIndexer().destroy();
		}
		DHPlayer.destroyPlayer(player.getNativePlayer());
	}

	/**
	 * nTime in UTC seconds. A stream player drops the data it holds, under the player's monitor so
	 * the engine is not sending meanwhile.
	 */
	public static boolean setPlayPos(IPlayHandle hPlayHandle, int nTime) {
		if (hPlayHandle == null) {
			return false;
		}
		AVPlayer player = (AVPlayer) hPlayHandle;
		synchronized (player) {
			if (player.getPlayGroup() != null) {
				DHPlayer.resetIndexer(player.getPlayGroup().getDataSource().getIndexer().getIndexer());
			}
			return DHPlayer.setPlayPos(player.getNativePlayer(), nTime);
		}
	}

	public static boolean setPlaySpeed(IPlayHandle hPlayHandle, int nSpeed) {
		return DHPlayer.setSpeed(nativeOf(hPlayHandle), nSpeed);
	}

	public static int getPlaySpeed(IPlayHandle hPlayHandle) {
		return DHPlayer.getSpeed(nativeOf(hPlayHandle));
	}

	public static void setPlayOneFrameMode(IPlayHandle hPlayHandle, boolean bOneFrame) {
		DHPlayer.setOneFrameMode(nativeOf(hPlayHandle), bOneFrame);
	}

	public static void playOneFrame(IPlayHandle hPlayHandle) {
		DHPlayer.playOneFrame(nativeOf(hPlayHandle));
	}

	public static void enableRender(IPlayHandle hPlayHandle, boolean bRender) {
		DHPlayer.enableRender(nativeOf(hPlayHandle), bRender);
	}

	public static void EnableImageScale(IPlayHandle hPlayHandle, boolean bScale) {
		DHPlayer.enableScale(nativeOf(hPlayHandle), bScale);
	}

	/** nQuality is for a JPEG encoder; the stand-in writes a BMP. */
	public static boolean snapPicture(IPlayHandle hPlayHandle, String strFileName, int nQuality) {
		return DHPlayer.snapPicture(nativeOf(hPlayHandle), strFileName);
	}

	public static boolean startRecord(IPlayHandle hPlayHandle, String strFileName) {
		return DHPlayer.startRecord(nativeOf(hPlayHandle), strFileName);
	}

	public static void stopRecord(IPlayHandle hPlayHandle) {
		DHPlayer.stopRecord(nativeOf(hPlayHandle));
	}

	/** Audio frames' PCM goes to the player's AudioRender until closeAudio. */
	public static boolean openAudio(IPlayHandle hPlayHandle) {
		return hPlayHandle != null && ((AVPlayer) hPlayHandle).openAudio();
	}

	public static boolean closeAudio(IPlayHandle hPlayHandle) {
		return hPlayHandle != null && ((AVPlayer) hPlayHandle).closeAudio();
	}
}
