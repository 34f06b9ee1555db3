/*
 * Implements the playback listener used by both playback test classes. It keeps each position
 * callback as whole seconds and counts finish and not-supported callbacks in volatile fields that
 * the test thread reads. The static helpers start a by-file playback, pause or resume, convert
 * times, make a Robolectric view, poll for conditions and write record files.
 */
package com.mm.android.avnetsdk.module.playback;

import android.view.View;

import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.param.*;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avplaysdk.PlayEvent;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Test helper: records a playback's events; writes record files. */
class Events implements PlayerEventListener {
	static final CPlayBackFuncMdl MDL = CManager.instance().getPlaybakMdl();
	/**
	 * Current time of each position callback in order, copy-on-write so the test can read while
	 * playback appends.
	 */
	final List<Integer> pos = new CopyOnWriteArrayList<Integer>();
	final List<PlayEvent> events = new CopyOnWriteArrayList<PlayEvent>();
	volatile RecordFileInfo file;
	volatile int width, height, start, end, notSupported, finished;

	public void onResolutionChange(AV_HANDLE h, int w, int ht) {
		width = w;
		height = ht;
	}

	public int onPlayPos(AV_HANDLE h, AV_PlayPosInfo p, RecordFileInfo f) {
		// Start and end are overwritten on every callback, so they hold the last reported range.
		start = sec(p.startTime);
		end = sec(p.endTime);
		file = f;
		pos.add(sec(p.curTime));
		return 0;
	}
	public void playBackFinish(AV_HANDLE h) { finished++; }
	public void onFrameLost(AV_HANDLE h) { }
	public void onNotSupportedEncode(AV_HANDLE h) { notSupported++; }
	public void onPlayEvent(AV_HANDLE h, PlayEvent e) { events.add(e); }

	AV_HANDLE play(String path, int speed) {
		AV_IN_PlayBackByFile in = new AV_IN_PlayBackByFile();
		in.FilePath = path;
		in.playView = view();
		in.playerEventListener = this;
		AV_HANDLE h = MDL.AV_PlayBackByFile(in, new AV_OUT_PlayBackByFile());
		MDL.AV_SetPlaySpeed(h, speed);
		return h;
	}

	static boolean pause(AV_HANDLE h, boolean b) {
		AV_IN_Pause p = new AV_IN_Pause();
		p.bPause = b;
		return MDL.AV_PausePlayBack(h, p, new AV_OUT_Pause());
	}

	static int sec(AV_Time t) { return (int) ProtocolDefine.getSeconds(t); }

	static View view() { return new View(RuntimeEnvironment.getApplication()); }

	/**
	 * Checks every 10 ms for up to 500 tries, about 5 s, then returns the condition's final value.
	 */
	static boolean waitFor(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		return c.getAsBoolean();
	}

	/**
	 * Sleeps 150 ms first so callbacks already under way are counted before a later size is
	 * compared.
	 */
	int size() throws InterruptedException {
		Thread.sleep(150);
		return pos.size();
	}

	/** Per time from..to by step: a 320x240 video frame and 16000 bytes of PCM. */
	static String writeRecord(String path, int from, int to, int step) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// Each step writes a 48-byte video frame, then a 16016-byte audio frame. Each frame
			// starts with its total length, type 0 or 1, and time t as little-endian ints.
			for (int t = from; t <= to; t += step) {
				for (int type = 0; type < 2; type++) {
					ByteBuffer f = ByteBuffer.allocate(type == 0 ? 48 : 16016).order(ByteOrder.LITTLE_ENDIAN);
					f.putInt(f.capacity()).putInt(type).putInt(t);
					// Two shorts follow: 320 and 240 for video, and for audio 8000 and a value
					// with 1 in its low byte and 16 in its high byte. The rest of each frame stays
					// zero.
					f.putShort((short) (type == 0 ? 320 : 8000)).putShort((short) (type == 0 ? 240 : 1 | 16 << 8));
					out.write(f.array());
				}
			}
		}
		return path;
	}
}
