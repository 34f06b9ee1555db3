/*
 * Checks CWLANConfig against the stub device: reading, writing and scanning wireless settings, how
 * each refusal code becomes the last error, and the timeouts when the stub stops answering.
 */
package com.mm.android.avnetsdk.module.config;

import static org.junit.Assert.*;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.TestLogin;
import com.mm.android.avnetsdk.param.AV_IN_Transmit;
import com.mm.android.avnetsdk.param.AV_OUT_Transmit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WLANConfigTest extends TestLogin {
	private final CWLANConfig wlan = new CWLANConfig();
	/**
	 * Replaces the whole refuse map, so only the method named last is refused.
	 */
	private void refuse(String method, int code) throws Exception {
		stub.state.put("refuse", new JSONObject().put(method, code));
	}

	@Test
	public void getSetAndSearch() throws Exception {
		AV_OUT_Transmit out = new AV_OUT_Transmit();
		assertTrue(wlan.getConfig(dev, new AV_IN_Transmit(), out));
		// The stub's starting config has SSID office.
		assertEquals("office", new JSONObject(out.content).getString("SSID"));
		AV_IN_Transmit in = new AV_IN_Transmit();
		in.methodContent = "{\"Enable\":true,\"SSID\":\"lab\"}";
		assertTrue(wlan.setConfig(dev, in, new AV_OUT_Transmit()));
		assertTrue(wlan.getConfig(dev, new AV_IN_Transmit(), out));
		// The content set comes back from getConfig as the same string.
		assertEquals(in.methodContent, out.content);
		assertTrue(wlan.search(dev, new AV_IN_Transmit(), out));
		assertEquals("guest", new JSONObject(out.content).getJSONArray("networks").getJSONObject(1).getString("SSID"));
	}

	@Test
	public void replyCodesAndTimeouts() throws Exception {
		AV_IN_Transmit in = new AV_IN_Transmit();
		in.methodContent = "{}";
		AV_OUT_Transmit out = new AV_OUT_Transmit();
		// Each pair is a refusal code and the last error expected for getConfig and search alike;
		// for example, code 4 gives AV_NO_PERMISSION.
		int[][] cases = {{1, -1}, {2, AVNetSDK.AV_Illegal_Param}, {3, AVNetSDK.AV_CAN_NOT_SET_NOW}, {4, AVNetSDK.AV_NO_PERMISSION}, {9, -2}};
		for (int[] c : cases) {
			refuse("wlan.getConfig", c[0]);
			assertFalse(wlan.getConfig(dev, in, out));
			assertEquals(c[1], CManager.instance().getLastError());
			refuse("wlan.search", c[0]);
			assertFalse(wlan.search(dev, in, out));
			assertEquals(c[1], CManager.instance().getLastError());
		}
		refuse("wlan.setConfig", 4);
		assertFalse(wlan.setConfig(dev, in, out));
		assertEquals(AVNetSDK.AV_NO_PERMISSION, CManager.instance().getLastError());
		// setConfig fails on code 4 but, as the test expects, returns true on code 9.
		refuse("wlan.setConfig", 9);
		assertTrue(wlan.setConfig(dev, in, out));
		stub.state.put("silent", true);
		// A silent stub with a 200 ms wait makes both get and set end in AV_NET_WAIT_TIMEOUT.
		CManager.instance().getNetWorkParam().nWaitTime = 200;
		assertFalse(wlan.getConfig(dev, in, out));
		assertEquals(AVNetSDK.AV_NET_WAIT_TIMEOUT, CManager.instance().getLastError());
		assertFalse(wlan.setConfig(dev, in, out));
		assertEquals(AVNetSDK.AV_NET_WAIT_TIMEOUT, CManager.instance().getLastError());
	}
}
