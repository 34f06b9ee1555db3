/*
 * Plays back and downloads recordings from the logged-in StubDevice by time range through the
 * shared playback module. It checks record search results, reported positions, pause and seek,
 * partial downloads and engine restart. It extends TestLogin for dev and stub. play starts a
 * by-time playback that also names DL as the download target, and search wraps the record query,
 * returning null when the module reports failure so the last error can be checked. Tests change
 * stub.state, such as a record's end or a stream delay, to shape what the device sends.
 */
package com.mm.android.avnetsdk.module.playback;

import static com.mm.android.avnetsdk.protocolstack.ProtocolDefine.getAV_Time;
import static com.mm.android.avnetsdk.module.playback.Events.waitFor;
import static org.junit.Assert.*;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.TestLogin;
import com.mm.android.avnetsdk.param.*;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.avplaysdk.engine.EngineModel;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CPlayBackTest extends TestLogin {
	static final int T = 1700000000;
	/**
	 * Download target given to every play call, and the file the download test replays locally.
	 */
	static final String DL = "target/pbtest/dl/rec.dav";
	CPlayBackFuncMdl mdl = Events.MDL;
	Events ev = new Events();

	AV_HANDLE play(Events e, int from, int to, int speed) {
		AV_IN_PlayBackByTime in = new AV_IN_PlayBackByTime();
		in.stuStartTime = getAV_Time(from);
		in.stuEndTime = getAV_Time(to);
		in.playView = Events.view();
		in.playerEventListener = e;
		in.strDownloadPath = DL;
		// The speed is asserted to be accepted, so a failed playback start shows up here.
		AV_HANDLE h = mdl.AV_PlayBackByTime(dev, in, new AV_OUT_PlayBackByTime());
		assertTrue(mdl.AV_SetPlaySpeed(h, speed));
		return h;
	}

	List<RecordFileInfo> search(int channel, int from, int to, int type) {
		AV_IN_QueryRecordInfo in = new AV_IN_QueryRecordInfo();
		in.nChannelID = channel;
		in.stuStartTime = getAV_Time(from);
		in.stuEndTime = getAV_Time(to);
		in.nRecordType = type;
		AV_OUT_QueryRecordInfo out = new AV_OUT_QueryRecordInfo();
		return mdl.AV_GetPlayBackRecordList(dev, in, out) ? out.recordFileList : null;
	}

	@Test
	public void recordList() {
		// The stub's records on channel 0 in the first 200 s number two, the first ending at T+10.
		List<RecordFileInfo> list = search(0, T, T + 200, 0);
		assertEquals(2, list.size());
		assertEquals(T + 10, Events.sec(list.get(0).endTime));
	}

	@Test
	public void playBackByTime() throws Exception {
		// Asks from T-5, before the record begins at T, at speed 16.
		AV_HANDLE h = play(ev, T - 5, T + 10, 16);
		assertTrue(waitFor(() -> ev.finished == 1));
		assertEquals(352 * 288, ev.width * ev.height);
		// The range reported is the one requested, T-5 to T+10, but positions cover only the
		// recorded seconds: 11 of them, from T to T+10, all from one file.
		assertEquals(List.of(T - 5, T + 10, 11, T, T + 10, T, 1), List.of(ev.start, ev.end, ev.pos.size(),
				ev.pos.get(0), ev.pos.get(10), Events.sec(ev.file.startTime), mdl.AV_GetPlayBackFileList(h).size()));
		mdl.AV_StopPlayBack(h);
	}

	@Test
	public void pauseSeekSpeedStop() throws Exception {
		// Extends the first record to T+30 so the seek to T+20 lands inside it.
		stub.state.getJSONArray("records").getJSONObject(0).put("end", T + 30);
		AV_HANDLE h = play(ev, T, T + 30, 4);
		assertEquals(4, mdl.AV_getPlaySpeed(h));
		assertTrue(waitFor(() -> ev.pos.size() > 1) && Events.pause(h, true));
		int n = ev.size();
		Thread.sleep(400);
		assertEquals(n, ev.pos.size());
		AV_IN_Seek seek = new AV_IN_Seek();
		seek.stuPlayPos = getAV_Time(T + 20);
		// Seek accepts a null output; after resuming, the next two positions are T+20 and T+21.
		assertEquals(0, mdl.AV_SeekPlayBack(h, seek, null));
		assertTrue(Events.pause(h, false));
		assertTrue(waitFor(() -> ev.pos.size() > n + 1));
		assertEquals(List.of(T + 20, T + 21), ev.pos.subList(n, n + 2));
		mdl.AV_StopPlayBack(h);
		// After stopping, no more positions arrive within 400 ms and playBackFinish has not fired.
		int m = ev.size();
		Thread.sleep(400);
		assertEquals(List.of(m, 0), List.of(ev.pos.size(), ev.finished));
	}

	@Test
	public void download() throws Exception {
		AV_HANDLE h = play(ev, T, T + 10, 16);
		// The channel-1 record in T+200 to T+210 is downloaded to DL, and replaying DL gives that
		// range with 11 positions.
		RecordFileInfo file = search(1, T + 200, T + 210, 0).get(0);
		assertTrue(mdl.AV_StartDownloadFile(h, file));
		assertTrue(waitFor(() -> ev.events.contains(PlayEvent.DOWNLOAD_END)));
		Events local = new Events();
		local.play(DL, 16);
		assertTrue(waitFor(() -> local.finished == 1));
		assertEquals(List.of(T + 200, T + 210, 11), List.of(local.start, local.end, local.pos.size()));
		long whole = new File(DL).length();
		// With a 50 ms stream delay, stopping 150 ms into a second download leaves a shorter file
		// and no DOWNLOAD_END. The events list is cleared first because the first download already
		// added one.
		stub.state.put("streamDelayMs", 50);
		ev.events.clear();
		assertTrue(mdl.AV_StartDownloadFile(h, file));
		Thread.sleep(150);
		assertTrue(mdl.AV_StopDownloadFile(h));
		Thread.sleep(700);
		assertTrue(new File(DL).length() < whole && !ev.events.contains(PlayEvent.DOWNLOAD_END));
		mdl.AV_StopPlayBack(h);
	}

	@Test
	public void engineStop() throws Exception {
		AV_HANDLE h = play(ev, T, T + 10, 16);
		assertTrue(waitFor(() -> ev.finished == 1));
		mdl.AV_StopPlayBack(h);
		// Stopping the engine must end its thread, and a later playback must still run, so the
		// engine starts again when needed.
		assertTrue(EngineModel.instance().stop());
		assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("Engine Thread")));
		Events again = new Events();
		play(again, T, T + 10, 16);
		assertTrue(waitFor(() -> again.finished == 1));
	}

	@Test
	public void searchRules() throws Exception {
		JSONArray records = stub.state.getJSONArray("records");
		// Adds 20 five-second records on channel 2, one every 10 s from T to T+190.
		for (int i = 0; i < 20; i++) {
			records.put(new JSONObject().put("channel", 2).put("start", T + i * 10).put("end", T + i * 10 + 5)
					.put("type", 0).put("audioOrVideo", 0).put("size", 1));
		}
		assertEquals(20, search(2, T, T + 1000, 0).size());
		// Records start at T, T+10 and so on up to T+50; the one starting exactly at T+50 is not
		// counted, leaving 5.
		assertEquals(5, search(2, T, T + 50, 0).size());
		assertEquals(1, search(0, T, T + 200, 9).size());
		assertEquals(3, dev.getInfo(Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type));
		// Channel 1's only record lies at T+200, so this range finds none and sets AV_NO_Record;
		// channel 9 is refused as an illegal parameter.
		assertNull(search(1, T, T + 100, 0));
		assertEquals(AVNetSDK.AV_NO_Record, CManager.instance().getLastError());
		assertNull(search(9, T, T + 100, 0));
		assertEquals(AVNetSDK.AV_Illegal_Param, CManager.instance().getLastError());
	}
}
