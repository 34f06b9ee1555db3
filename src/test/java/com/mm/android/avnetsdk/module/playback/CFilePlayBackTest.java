/*
 * Plays record files written by Events.writeRecord through the shared playback module and checks
 * the events, positions and outputs it produces. The cases covered are end of play, pause, seek
 * and single-frame stepping, snapshots, recording of played frames, audio output, the
 * playable-length check and failures. Each test gets a fresh Events listener whose positions are
 * the seconds of played frames, so a record of n seconds from T yields positions T to T+n-1. Waits
 * go through Events.waitFor and Events.size, which poll or pause so callbacks from playback have
 * landed before a count is compared.
 */
package com.mm.android.avnetsdk.module.playback;

import static com.mm.android.avnetsdk.module.playback.Events.waitFor;
import static org.junit.Assert.*;

import com.mm.android.avnetsdk.param.*;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avplaysdk.PlayEvent;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CFilePlayBackTest {
	/**
	 * Base time in seconds for every written record.
	 */
	static final int T = 1700000000;
	static final String DIR = "target/pbtest/";
	CPlayBackFuncMdl mdl = Events.MDL;
	Events ev = new Events();

	/**
	 * Writes one frame pair per second, so rec(name, 5) covers T to T+4 inclusive.
	 */
	static String rec(String name, int seconds) throws Exception {
		new File(DIR).mkdirs();
		return Events.writeRecord(DIR + name, T, T + seconds - 1, 1);
	}

	@Test
	public void playBackByFile() throws Exception {
		AV_HANDLE h = ev.play(rec("a.dav", 5), 16);
		assertTrue(waitFor(() -> ev.events.contains(PlayEvent.PLAY_END)));
		assertEquals(1, ev.finished);
		assertEquals(320 * 240, ev.width * ev.height);
		// Start and end come from the file's first and last frames, and the fifth position is the
		// last second.
		assertEquals(List.of(T, T + 4, T + 4), List.of(ev.start, ev.end, ev.pos.get(4)));
		mdl.AV_StopPlayBack(h);
	}

	@Test
	public void controls() throws Exception {
		AV_HANDLE h = ev.play(rec("b.dav", 30), 4);
		assertEquals(4, mdl.AV_getPlaySpeed(h));
		// Pausing after at least two positions must freeze them, so no new position arrives within
		// 400 ms.
		assertTrue(waitFor(() -> ev.pos.size() > 1) && Events.pause(h, true));
		int n = ev.size();
		Thread.sleep(400);
		assertEquals(n, ev.pos.size());
		AV_IN_Seek seek = new AV_IN_Seek();
		seek.stuPlayPos = ProtocolDefine.getAV_Time(T + 20);
		// A seek made while paused still reports the new second, T+20, as the next position.
		assertEquals(0, mdl.AV_SeekPlayBack(h, seek, new AV_OUT_Seek()));
		assertTrue(waitFor(() -> ev.pos.size() > n));
		assertEquals(T + 20, (int) ev.pos.get(n));
		mdl.enableRender(h, false);
		mdl.enableImageScale(h, true);
		// In one-frame mode each AV_PlayOneFrame adds exactly one position before it returns, and
		// stopping adds none.
		mdl.AV_SetPlayOneFrameMode(h, true);
		int m = ev.size();
		mdl.AV_PlayOneFrame(h);
		mdl.AV_PlayOneFrame(h);
		assertEquals(m + 2, ev.size());
		mdl.AV_StopPlayBack(h);
		assertEquals(m + 2, ev.size());
	}

	@Test
	public void snapPicture() throws Exception {
		AV_HANDLE h = ev.play(rec("c.dav", 3), 1);
		assertTrue(waitFor(() -> !ev.pos.isEmpty()));
		// A new directory chain that does not exist yet, so snapPicture has to create the parent
		// folders.
		String name = DIR + "snap" + System.nanoTime() + "/sub/name.jpg";
		assertTrue(mdl.snapPicture(h, name, 80));
		// The saved image's header holds width at byte 18 and height at byte 22, little-endian,
		// which must match the 320x240 frames.
		ByteBuffer bmp = ByteBuffer.wrap(Files.readAllBytes(new File(name).toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(List.of(320, 240), List.of(bmp.getInt(18), bmp.getInt(22)));
		mdl.AV_StopPlayBack(h);
	}

	@Test
	public void recordPlayedFrames() throws Exception {
		AV_HANDLE h = ev.play(rec("d.dav", 20), 8);
		AV_IN_StartRecord in = new AV_IN_StartRecord();
		in.filePath = DIR + "rec.dav";
		// Recording starts mid-play and stops after at least five more positions. Replaying the
		// saved file must give at least four positions that form one contiguous run inside the
		// original ones.
		assertTrue(waitFor(() -> ev.pos.size() > 1) && mdl.startRecord(h, in, new AV_OUT_StartRecord()));
		int n = ev.pos.size();
		assertTrue(waitFor(() -> ev.pos.size() > n + 4));
		mdl.stopRecord(h);
		mdl.AV_StopPlayBack(h);
		Events again = new Events();
		again.play(in.filePath, 16);
		assertTrue(waitFor(() -> again.finished == 1));
		assertTrue(again.pos.size() >= 4 && Collections.indexOfSubList(ev.pos, again.pos) >= 0);
	}

	@Test
	public void audio() throws Exception {
		List<Integer> written = new CopyOnWriteArrayList<Integer>();
		// Collects the byte length of each write that Robolectric's shadow AudioTrack receives.
		ShadowAudioTrack.OnAudioDataWrittenListener l = (t, data, f) -> written.add(data.length);
		ShadowAudioTrack.addAudioDataListener(l);
		CFilePlayBack h = (CFilePlayBack) ev.play(rec("e.dav", 8), 4);
		assertTrue(h.openAudio());
		assertTrue(waitFor(() -> ev.finished == 1));
		// The first write is 4096 bytes, and at least 5 of the 8 one-second PCM blocks, 80000
		// bytes, must reach the track.
		assertEquals(4096, (int) written.get(0));
		assertTrue(written.stream().mapToInt(Integer::intValue).sum() >= 5 * 16000);
		assertTrue(h.closeAudio());
		ShadowAudioTrack.removeAudioDataListener(l);
		h.stopPlayback();
	}

	@Test
	public void filePlayAble() throws Exception {
		// Frames at T and T+3600 span 3600 s and are playable, while frames at T and T+3601 span
		// one second more and are not; a missing path or null is refused.
		assertTrue(mdl.AV_isFilePlayAble(Events.writeRecord(DIR + "h1.dav", T, T + 3600, 3600)));
		assertFalse(mdl.AV_isFilePlayAble(Events.writeRecord(DIR + "h2.dav", T, T + 3601, 3601)));
		assertFalse(mdl.AV_isFilePlayAble(DIR + "missing.dav"));
		assertFalse(mdl.AV_isFilePlayAble(null));
	}

	@Test
	public void branches() throws Exception {
		AV_IN_PlayBackByFile in = new AV_IN_PlayBackByFile();
		in.FilePath = rec("g.dav", 3);
		// A null output object makes the call return no handle, as does a missing file.
		assertNull(mdl.AV_PlayBackByFile(in, null));
		assertNull(ev.play(DIR + "missing.dav", 1));
		Files.write(new File(DIR + "bad.txt").toPath(), "not a record file".getBytes());
		// A text file gives a handle but triggers one not-supported-encode callback. Once it is
		// stopped, speed, pause, record and audio calls all fail and the speed reads -1.
		AV_HANDLE bad = ev.play(DIR + "bad.txt", 1);
		assertTrue(waitFor(() -> ev.notSupported == 1));
		mdl.AV_StopPlayBack(bad);
		assertFalse(mdl.AV_SetPlaySpeed(bad, 2) || Events.pause(bad, true) || mdl.startRecord(bad, new AV_IN_StartRecord(), null));
		assertEquals(-1, mdl.AV_getPlaySpeed(bad));
		assertFalse(((CFilePlayBack) bad).openAudio() || ((CFilePlayBack) bad).closeAudio());
		AV_HANDLE h = ev.play(in.FilePath, 1);
		AV_IN_Seek seek = new AV_IN_Seek();
		// Seeking to T+100, past the end of the 3-second record, fails with -1, and speed 0 is
		// refused.
		seek.stuPlayPos = ProtocolDefine.getAV_Time(T + 100);
		assertEquals(-1, mdl.AV_SeekPlayBack(h, seek, null));
		assertFalse(mdl.AV_SetPlaySpeed(h, 0));
		mdl.AV_StopPlayBack(h);
	}
}
