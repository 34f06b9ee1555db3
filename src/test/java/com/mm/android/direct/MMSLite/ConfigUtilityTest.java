/*
 * Tests ConfigUtility and Color_module against device state inherited from TestLogin, reading
 * stub.state after each call to see what was written. Channel entries of MotionDetect, BlindDetect
 * and Alarm are checked for the one Enable flag they change. The colour settings are checked
 * through the Base64 blob stored under binary type 126.
 */
package com.mm.android.direct.MMSLite;

import static org.junit.Assert.*;

import android.util.Base64;

import com.mm.android.avnetsdk.TestLogin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilityTest extends TestLogin {
	/**
	 * Returns the array held in the state, not a copy, so edits made in the test are what the next
	 * call sees.
	 */
	private JSONArray config(String name) throws Exception {
		return stub.state.getJSONObject("configs").getJSONArray(name);
	}

	@Test
	public void enableMotionBlindAndAlarm() throws Exception {
		// Snapshot taken so that, once Enable is set back to false, equality proves no other field
		// of any channel changed.
		String before = config("MotionDetect").toString();
		assertTrue(ConfigUtility.enableVideoMotion(dev, 1));
		JSONArray motion = config("MotionDetect");
		assertEquals("{\"Enable\":true,\"Level\":5,\"Region\":[3]}", motion.get(1).toString());
		motion.getJSONObject(1).put("Enable", false);
		assertEquals(before, motion.toString());
		assertTrue(ConfigUtility.enableVideoBlind(dev, 2));
		assertTrue(config("BlindDetect").getJSONObject(2).getBoolean("Enable"));
		// Enabling blind detection on channel 2 must leave channel 1 disabled.
		assertFalse(config("BlindDetect").getJSONObject(1).getBoolean("Enable"));
		assertTrue(ConfigUtility.enableExternalAlarm(dev, 1));
		// Only the second alarm input, Window (index 1), becomes enabled; Door stays off.
		assertEquals("[{\"Enable\":false,\"Name\":\"Door\",\"SensorType\":\"NO\"},{\"Enable\":true,\"Name\":\"Window\",\"SensorType\":\"NC\"}]",
				config("Alarm").toString());
		// Channel 3 becomes an empty array, so enabling it must fail and leave it empty.
		config("MotionDetect").put(3, new JSONArray());
		assertFalse(ConfigUtility.enableVideoMotion(dev, 3));
		assertEquals("[]", config("MotionDetect").get(3).toString());
	}

	@Test
	public void colorConfig() throws Exception {
		Color_module color = new Color_module();
		// A null device, a negative channel, and a setter called before any successful read all
		// fail.
		assertFalse(color.getColorConfig(null, 1));
		assertFalse(color.getColorConfig(dev, -1));
		assertFalse(color.setBrightness(10));
		assertTrue(color.getColorConfig(dev, 1));
		assertEquals(40, color.mBrightness);
		assertTrue(color.setBrightness(61) && color.setContrast(62) && color.setSaturation(63) && color.setHue(64));
		assertTrue(color.setColorConfig());
		byte[] data = Base64.decode(stub.state.getJSONObject("binary").getString("126"), Base64.DEFAULT);
		// The four values set in order (brightness, contrast, saturation, hue) are expected at
		// offsets 8 to 11. The other bytes of the first 18 are left as read.
		assertArrayEquals(new byte[] {50, 50, 50, 50, 50, 50, 50, 50, 61, 62, 63, 64, 40, 40, 40, 40, 50, 44}, java.util.Arrays.copyOf(data, 18));
		assertTrue(color.resert());
		data = Base64.decode(stub.state.getJSONObject("binary").getString("126"), Base64.DEFAULT);
		// Reset is expected to write 50 into each of the four set bytes.
		assertArrayEquals(new byte[] {50, 50, 50, 50}, java.util.Arrays.copyOfRange(data, 8, 12));
		stub.state.getJSONObject("binary").remove("126");
		// With the blob removed the read fails. After that failed read, setters and setColorConfig
		// fail again, as they did before the first read.
		assertFalse(color.getColorConfig(dev, 2));
		assertFalse(color.setBrightness(70) || color.setColorConfig());
	}
}
