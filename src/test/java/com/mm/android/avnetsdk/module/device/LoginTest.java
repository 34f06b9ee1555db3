/*
 * Logs in to a StubDevice on the loopback address through the shared device module and checks what
 * the login output reports. It also checks how wrong credentials, silent or closed ports and
 * refused requests turn into error codes, and how sub-connections, firmware filters, heartbeats
 * and logouts behave. Each test first seeds the stub's JSON state through start, then drives
 * CDeviceFuncMdl. Some tests change stub.state or the manager's network wait time mid-test to
 * switch the stub's answers. The module and manager are process-wide singletons, so stop shuts the
 * stub and installs a fresh LogicControler, undoing identifier changes made by deviceFilter.
 */
package com.mm.android.avnetsdk.module.device;

import static org.junit.Assert.*;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.LogicControler;
import com.mm.android.avnetsdk.TestLogin;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.stub.StubDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Taken from the CManager singleton, so every test in the class drives the same device module
	 * and its list of logged-in devices.
	 */
	private final CDeviceFuncMdl mdl = CManager.instance().getDeviceMdl();
	private StubDevice stub;

	@After
	public void stop() throws Exception {
		stub.stop();
		CManager.instance().setLogicControler(new LogicControler());
	}

	/**
	 * Seeds one key of the stub's saved state and starts it. The dotted path allows one level of
	 * nesting: "deviceInfo.protocolVersion" puts 5 into the deviceInfo object, while "loginCode"
	 * sets a top-level key.
	 */
	private StubDevice start(String path, Object value) throws Exception {
		JSONObject state = StubDevice.loadState();
		String[] keys = path.split("\\.");
		(keys.length == 1 ? state : state.getJSONObject(keys[0])).put(keys[keys.length - 1], value);
		stub = TestLogin.start(state);
		return stub;
	}

	private AV_OUT_Login login(String user, String password) {
		AV_OUT_Login out = new AV_OUT_Login();
		AV_HANDLE h = mdl.login(TestLogin.param("127.0.0.1", stub.port(), user, password, 3), out);
		// A login either returns a handle or sets an error code, not both and not neither.
		assertEquals(h == null, out.emErrorCode != null);
		return out;
	}

	@Test
	public void loginByIpAndLogout() throws Exception {
		start("loginCode", 0);
		AV_OUT_Login out = new AV_OUT_Login();
		CDevice dev = (CDevice) mdl.login(TestLogin.param("127.0.0.1", stub.port(), "admin", "admin123", 3), out);
		assertNull(out.emErrorCode);
		assertEquals(3, out.nDeviceType);
		assertEquals(6, out.nProtocolVersion);
		assertEquals("NVR-4CH", out.strDeviceType);
		assertEquals(0, out.nVideoStandard);
		assertEquals(4, out.nChannelCount);
		assertEquals(4, out.nDigitalChnNum);
		assertEquals(4, out.nAlarmInCount);
		assertEquals(2, out.nAlarmOutCount);
		assertTrue(out.isSupportPreview);
		assertTrue(dev.isSupportSub());
		assertTrue(mdl.containDevice(dev));
		// Logout must drop the device from the module's list, and cleanup must clear the init flag
		// and the type-1 proxy client.
		mdl.logout(dev);
		assertFalse(mdl.containDevice(dev));
		CManager.instance().cleanup();
		assertFalse(CManager.instance().getInit());
		assertNull(CManager.instance().getProxyClientByType(1));
	}

	@Test
	public void digestAndRefusedLogins() throws Exception {
		// With this binary entry set, viewer logs in with its own password. A wrong password is a
		// password error for both known users, and an unknown name is a user error.
		start("binary.-46", "AQAAAA==");
		assertNull(login("viewer", "view456").emErrorCode);
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Password, login("viewer", "wrong").emErrorCode);
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Password, login("admin", "wrong").emErrorCode);
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_User, login("nobody", "x").emErrorCode);
		// Unlike in loginByIpAndLogout, the admin device logged in under this state reports no
		// sub-stream support.
		AV_OUT_Login out = new AV_OUT_Login();
		assertFalse(((CDevice) mdl.login(TestLogin.param("127.0.0.1", stub.port(), "admin", "admin123", 3), out)).isSupportSub());
	}

	@Test
	public void refusedSystemInfo() throws Exception {
		// The stub refuses system.getInfo with code 4, yet login must still succeed and the alarm
		// counts stay at 4 in and 2 out.
		start("refuse", new JSONObject().put("system.getInfo", 4));
		AV_OUT_Login out = login("admin", "admin123");
		assertNull(out.emErrorCode);
		assertEquals(List.of(4, 2), List.of(out.nAlarmInCount, out.nAlarmOutCount));
	}

	@Test
	public void connectFailureAndTimeout() throws Exception {
		// A stub that never answers, with the wait cut to 300 ms, makes the login end in a timeout
		// rather than a connect error.
		start("silent", true);
		CManager.instance().getNetWorkParam().nWaitTime = 300;
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Timeout, login("admin", "admin123").emErrorCode);
		// Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
		// so the connect is refused and login returns null with a connect error.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		AV_OUT_Login out = new AV_OUT_Login();
		assertNull(mdl.login(TestLogin.param("127.0.0.1", port, "admin", "admin123", 3), out));
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Connect, out.emErrorCode);
	}

	@Test
	public void protocolFiveOpensSubConnections() throws Exception {
		// With protocol version 5 the login opens sub-connections in the background, so the loop
		// polls up to 50 times every 20 ms for the stub to count five.
		start("deviceInfo.protocolVersion", 5);
		assertNull(login("admin", "admin123").emErrorCode);
		for (int i = 0; i < 50 && stub.subConnections.get() < 5; i++) {
			Thread.sleep(20);
		}
		assertEquals(5, stub.subConnections.get());
		// Login still succeeds when the stub answers with loginCode 8.
		stub.state.put("loginCode", 8);
		assertNull(login("admin", "admin123").emErrorCode);
		// Without subAck the sub-connections get no answer, so with a 200 ms wait the login fails
		// with a connect error. The poll then allows up to 2 s for the reader threads it opened to
		// end, and the count must return to its value before the call.
		stub.state.remove("subAck");
		CManager.instance().getNetWorkParam().nWaitTime = 200;
		long links = links();
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Connect, login("admin", "admin123").emErrorCode);
		for (int i = 0; i < 40 && links() > links; i++) {
			Thread.sleep(50);
		}
		assertEquals(links, links());
	}

	/** Open links to the stand-in: each has its reader thread. */
	private long links() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("TPObject " + stub.port())).count();
	}

	@Test
	public void protocolSixSubConnectionNeedsZeroAck() throws Exception {
		// With subAck 0 a single sub-connection succeeds, with subAck 1 it is refused, and with no
		// subAck and a 200 ms wait it fails as well.
		start("subAck", 0);
		CDevice dev = TestLogin.login(stub);
		Afk_connect_param_t param = new Afk_connect_param_t();
		param.strSevIp = "127.0.0.1";
		param.nSevPort = stub.port();
		assertTrue(mdl.createOneSubConnect(dev, param, 1, false, null));
		stub.state.put("subAck", 1);
		assertFalse(mdl.createOneSubConnect(dev, param, 2, false, null));
		stub.state.remove("subAck");
		CManager.instance().getNetWorkParam().nWaitTime = 200;
		assertFalse(mdl.createOneSubConnect(dev, param, 3, false, null));
	}

	@Test
	public void deviceFilter() throws Exception {
		// A version string containing KL is refused as unsupported under the default controler,
		// and the stub then sees exactly one logout within 200 ms.
		start("version", "2.400.KL01.0.R");
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Wrong_NoSupport, login("admin", "admin123").emErrorCode);
		Thread.sleep(200);
		assertEquals(1, stub.logouts.get());
		// Setting the controler identifier to KL lets the same device in.
		CManager.instance().getLogicControler().identifier = "KL";
		assertNull(login("admin", "admin123").emErrorCode);
		// With isIdentifier on, a version without a code is refused for identifier XY but accepted
		// for DH.
		stub.state.put("version", "2.400.0000.0.R");
		CManager.instance().getLogicControler().identifier = "XY";
		CManager.instance().getLogicControler().isIdentifier = "true";
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Wrong_NoSupport, login("admin", "admin123").emErrorCode);
		CManager.instance().getLogicControler().identifier = "DH";
		assertNull(login("admin", "admin123").emErrorCode);
		// An IPC whose version is just KL is accepted while the identifier is DH.
		stub.state.getJSONObject("deviceInfo").put("type", "IPC");
		stub.state.put("version", "KL");
		assertNull(login("admin", "admin123").emErrorCode);
	}

	@Test
	public void heartbeatDisconnectAndSecondLogout() throws Exception {
		start("loginCode", 0);
		// The connection listener stores the handle of the device whose link drops.
		AtomicReference<AV_HANDLE> dropped = new AtomicReference<AV_HANDLE>();
		AV_IN_Login in = TestLogin.param("127.0.0.1", stub.port(), "admin", "admin123", 3);
		in.connStatusListener = dropped::set;
		CDevice dev = (CDevice) mdl.login(in, new AV_OUT_Login());
		// Waiting 2.5 s gives the login's heartbeat time to reach the stub at least once before
		// the stub closes its client sockets.
		Thread.sleep(2500);
		assertTrue(stub.keepAlives.get() >= 1);
		stub.dropClients();
		// Polls up to 50 times every 50 ms for the disconnect callback.
		for (int i = 0; i < 50 && dropped.get() == null; i++) {
			Thread.sleep(50);
		}
		assertSame(dev, dropped.get());
		assertTrue(dev.isDisConnect());
		// A second logout of the same device fails and leaves AV_DEV_HAVE_LOGOUT as the last
		// error.
		mdl.logout(dev);
		mdl.logout(dev);
		assertEquals(AVNetSDK.AV_DEV_HAVE_LOGOUT, CManager.instance().getLastError());
	}
}
