/*
 * Checks system-info queries, the probe of which config protocol a device speaks, and the
 * StorageNotExist config against the stub device. The stub's deviceFun, f5Config and refuse state
 * steer the probe. Each answer is kept on the CDevice's DevInfo, so later calls on the same device
 * reuse it.
 */
package com.mm.android.avnetsdk.module.config;

import static org.junit.Assert.*;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.TestLogin;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_IN_SystemInfo;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info.ProtocolType;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevATTR;
import com.mm.android.avnetsdk.protocolstack.classstruct.RecordEnable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest extends TestLogin {
	@Before
	public void clearError() {
		CManager.instance().getLastError();
	}

	/**
	 * Runs one system-info query that must succeed both as a call and in out.success, and returns
	 * out.val, whose class depends on nType and value.
	 */
	private Object info(int type, String value) {
		AV_IN_SysInfo in = new AV_IN_SysInfo();
		in.nType = type;
		in.value = value;
		AV_OUT_SysInfo out = new AV_OUT_SysInfo();
		assertTrue(AVNetSDK.AV_QuerrySystemInfo(dev, in, out));
		assertTrue(out.success);
		return out.val;
	}

	@Test
	public void systemInfo() {
		// The class of val follows the query: ClassDevATTR for type 1, a String for 8 and
		// RecordEnable for 25. Type 26 gives a map when value names deviceFun, and Boolean.TRUE
		// without a value.
		assertEquals(2, ((ClassDevATTR) info(1, null)).iAlarmOutCaps);
		assertEquals("2.420.0000.0.R", info(8, null));
		assertEquals(1, ((RecordEnable) info(25, null)).isSupportNewA5Query);
		assertEquals("V3_1", ((HashMap<?, ?>) info(26, "deviceFun")).get("PROTOCOLFRAMEWORK"));
		assertEquals(Boolean.TRUE, info(26, null));
		AV_IN_SystemInfo in = new AV_IN_SystemInfo();
		in.strCfgName = "system.listMethod";
		AV_OUT_SysInfo out = new AV_OUT_SysInfo();
		// system.listMethod goes through the SysInfo module and yields the stub's method names as
		// a list.
		assertTrue(CManager.instance().getSysInfoMdl().AV_GetSystemInfo(dev, in, out));
		assertEquals(Arrays.asList("configManager.getConfig", "configManager.setConfig", "system.listMethod"), out.val);
	}

	@Test
	public void protocolProbing() throws Exception {
		// Probing Alarm on a V3 device answers f6 and stores the version and the config member
		// names on DevInfo.
		assertEquals(ProtocolType.f6, ConfigUitl.getConfigMemberVersionType(dev, "configManager.getConfig", "Alarm"));
		assertEquals(ConfigUitl.DeviceVersion.V3, dev.getDevInfo().mVersion);
		assertTrue(dev.getDevInfo().mConfigMemberNames.containsKey("MotionDetect"));
		// not a member name: the old-stack check answers f5
		assertEquals(ProtocolType.f5, ConfigUitl.getConfigMemberVersionType(dev, "configManager.getConfig", "Encode"));
		// Logging in again after the stub switches to PROTOCOLFRAMEWORK V2 gives a fresh CDevice,
		// with nothing cached from dev.
		stub.state.put("deviceFun", new JSONObject().put("PROTOCOLFRAMEWORK", "V2"));
		CDevice v2 = TestLogin.login(stub);
		assertEquals(ProtocolType.f5, ConfigUitl.getVersionType(v2, "configManager.getConfig"));
		assertEquals(ConfigUitl.DeviceVersion.V2, v2.getDevInfo().mVersion);
		// With f5Config off, the same device falls back to binary, which is recorded in
		// config_vresion.
		stub.state.put("f5Config", false);
		assertEquals(ProtocolType.binary, ConfigUitl.getVersionType(v2, "configManager.getConfig"));
		assertEquals(ProtocolType.binary, v2.getDevInfo().config_vresion);
		CDevice refused = TestLogin.login(stub);
		// The refusal comes after login, so only the probe fails: null with AV_NO_PERMISSION, and
		// error for the member probe.
		stub.state.put("refuse", new JSONObject().put("system.getInfo", 4));
		assertNull(ConfigUitl.getVersionType(refused, "configManager.getConfig"));
		assertEquals(AVNetSDK.AV_NO_PERMISSION, CManager.instance().getLastError());
		assertEquals(ProtocolType.error, ConfigUitl.getConfigMemberVersionType(refused, "configManager.getConfig", "Alarm"));
		// the cached answers need no device
		assertEquals(ProtocolType.f6, ConfigUitl.getVersionType(dev, "configManager.getConfig"));
	}

	@Test
	public void storageNotExist() throws Exception {
		AV_IN_NewConfigEx in = new AV_IN_NewConfigEx();
		in.strCfgName = "StorageNotExist";
		AV_OUT_NewConfigEx out = new AV_OUT_NewConfigEx();
		assertTrue(new CStorageNotExist().getConfig(dev, in, out));
		assertTrue(((JSONObject) out.retBuffer).getBoolean("PromptMessage"));
		// Cleared so the next check sees a buffer filled by that call.
		out.retBuffer = null;
		assertTrue(AVNetSDK.AV_GetNewDeviceConfigEx(dev, in, out));
		// put returns the same JSONObject, so the fetched config is sent back with PromptMessage
		// turned off.
		in.setBuffer = ((JSONObject) out.retBuffer).put("PromptMessage", false);
		assertTrue(AVNetSDK.AV_SetNewDeviceConfigEx(dev, in, out));
		assertTrue(AVNetSDK.AV_GetNewDeviceConfigEx(dev, in, out));
		assertFalse(((JSONObject) out.retBuffer).getBoolean("PromptMessage"));
		// A getConfig refused with code 3 fails as AV_CAN_NOT_SET_NOW.
		stub.state.put("refuse", new JSONObject().put("configManager.getConfig", 3));
		assertFalse(AVNetSDK.AV_GetNewDeviceConfigEx(dev, in, out));
		assertEquals(AVNetSDK.AV_CAN_NOT_SET_NOW, CManager.instance().getLastError());
	}
}
