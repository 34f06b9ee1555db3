/*
 * Runs LAN device discovery against StubDevice instances announced through StubDiscovery. It
 * checks what the search listener reports, how ModifyLanDevice changes a found device's IP, and
 * how raw notice packets are framed and rejected. Each start adds a stub with its own MAC and LAN
 * IP and points the tplayer.multicast property at the discovery port on loopback. search then
 * starts a search with id 7 whose listener fills found and releases finished. The modify test
 * needs the search still running, and stop ends the search, stops every stub and restores the
 * default network parameters changed by the timeout test.
 */
package com.mm.android.avnetsdk.module.devicesearch;

import static org.junit.Assert.*;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.param.AV_IN_ModifyLanDevice;
import com.mm.android.avnetsdk.param.AV_IN_NetParam;
import com.mm.android.avnetsdk.param.AV_IN_SearchLanDevice;
import com.mm.android.avnetsdk.param.AV_OUT_ModifyLanDevice;
import com.mm.android.avnetsdk.param.AV_OUT_SearchLanDevice;
import com.mm.android.avnetsdk.param.LanDevice;
import com.mm.android.avnetsdk.param.SearchLanDeviceListener;
import com.mm.android.stub.StubDevice;
import com.mm.android.stub.StubDiscovery;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest {
	private final CDeviceSearchMdl mdl = CManager.instance().getDeviceSearchMdl();
	private final List<StubDevice> stubs = new ArrayList<StubDevice>();
	/**
	 * Found devices keyed by MAC, written from the search callbacks while the test thread reads
	 * them.
	 */
	private final Map<String, LanDevice> found = new ConcurrentHashMap<String, LanDevice>();
	private final CountDownLatch finished = new CountDownLatch(1);

	@After
	public void stop() throws Exception {
		mdl.StopSearchLanDevice();
		for (StubDevice s : stubs) {
			s.stop();
		}
		CManager.instance().setNetWorkParam(new AV_IN_NetParam());
	}

	private StubDevice start(String mac, String ip) throws Exception {
		JSONObject state = StubDevice.loadState().put("mac", mac);
		state.getJSONObject("lan").put("ip", ip);
		StubDevice s = new StubDevice(state);
		s.start();
		stubs.add(s);
		System.setProperty("tplayer.multicast", "127.0.0.1:" + StubDiscovery.port());
		return s;
	}

	private void search(int timeout) {
		AV_IN_SearchLanDevice in = new AV_IN_SearchLanDevice();
		in.timeout = timeout;
		in.id = 7;
		in.searchDeviceListener = new SearchLanDeviceListener() {
			public void onFindDevice(int id, LanDevice d) {
				// Results tagged with another search id are ignored.
				if (id == 7) found.put(d.MAC, d);
			}

			public void onSearchFinish(int result) {
				finished.countDown();
			}
		};
		assertTrue(mdl.StartSearchLanDevice(in, new AV_OUT_SearchLanDevice()));
	}

	/**
	 * Builds a notice packet: a 32-byte header with the declared body length as a little-endian
	 * int at offset 16, then the body. For example, packet(2, "{}") is 34 bytes with 2 at offset
	 * 16.
	 */
	private static byte[] packet(int length, String body) {
		byte[] b = body.getBytes();
		return ByteBuffer.allocate(32 + b.length).order(ByteOrder.LITTLE_ENDIAN).putInt(16, length).position(32).put(b).array();
	}

	@Test
	public void searchFindsBothAndDropsLateNotices() throws Exception {
		start("AA:00:00:00:00:01", "192.0.2.21");
		start("AA:00:00:00:00:02", "192.0.2.22");
		search(500);
		assertTrue(finished.await(5, TimeUnit.SECONDS));
		LanDevice d = found.get("AA:00:00:00:00:02");
		assertEquals("192.0.2.22", d.IP);
		assertEquals(37777, d.port);
		assertEquals("IPC", d.deviceType);
		assertEquals("192.0.2.21", found.get("AA:00:00:00:00:01").IP);
		mdl.StopSearchLanDevice();
		String late = "{\"method\":\"client.notifyDevInfo\",\"params\":{\"deviceInfo\":{\"mac\":\"AA:00:00:00:00:09\"}}}";
		// After the search stops, even a well-framed notify for a new MAC returns -1 and adds
		// nothing.
		assertEquals(-1, mdl.onData(packet(late.length(), late), late.length() + 32, 0));
		assertNull(found.get("AA:00:00:00:00:09"));
	}

	private boolean modify(String password) {
		LanDevice d = found.get("AA:00:00:00:00:03");
		d.IP = "192.0.2.99";
		d.userName = "admin";
		d.password = password;
		AV_IN_ModifyLanDevice in = new AV_IN_ModifyLanDevice();
		in.lanDevice = d;
		CManager.instance().getLastError();
		return mdl.ModifyLanDevice(in, new AV_OUT_ModifyLanDevice());
	}

	@Test
	public void modifyChecksDigestAndTimesOut() throws Exception {
		StubDevice s = start("AA:00:00:00:00:03", "192.0.2.23");
		// A 60 s search stays running through the test, and the loop waits up to 2 s for the first
		// device.
		search(60000);
		for (int i = 0; i < 100 && found.isEmpty(); i++) Thread.sleep(20);
		// A wrong password is refused with last error 0 and leaves the stub's IP unchanged; the
		// right password moves it.
		assertFalse(modify("wrong"));
		assertEquals(0, CManager.instance().getLastError());
		assertEquals("192.0.2.23", s.state.getJSONObject("lan").getString("ip"));
		assertTrue(modify("admin123"));
		assertEquals("192.0.2.99", s.state.getJSONObject("lan").getString("ip"));
		// A silent stub and a 300 ms wait make the change fail with AV_NET_WAIT_TIMEOUT, and once
		// the search is stopped the change fails too.
		s.state.put("silent", true);
		CManager.instance().getNetWorkParam().nWaitTime = 300;
		assertFalse(modify("admin123"));
		assertEquals(AVNetSDK.AV_NET_WAIT_TIMEOUT, CManager.instance().getLastError());
		mdl.StopSearchLanDevice();
		assertFalse(modify("admin123"));
	}

	@Test
	public void packetChecks() {
		// Rejected in turn: a buffer shorter than the 32-byte header, a declared length of 100
		// with only 2 body bytes present, a negative length, and even a correctly framed "{}"
		// body.
		assertEquals(-1, mdl.onData(new byte[31], 31, 0));
		assertEquals(-1, mdl.onData(packet(100, "{}"), 34, 0));
		assertEquals(-1, mdl.onData(packet(-1, "{}"), 34, 0));
		assertEquals(-1, mdl.onData(packet(2, "{}"), 34, 0));
	}
}
