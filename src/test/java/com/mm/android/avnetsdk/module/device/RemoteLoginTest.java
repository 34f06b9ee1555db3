/*
 * Runs login by name against a DDNS server started in-process and the same StubDevice, checking
 * which address and port the resulting CDevice keeps. Setup points the ddns.server system property
 * at that server, starts the stub, then waits for the type-2 proxy client before any test logs in.
 */
package com.mm.android.avnetsdk.module.device;

import static org.junit.Assert.*;

import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.TestLogin;
import com.mm.android.avnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.dhproxy.client.DHProxyClient;
import com.mm.android.stub.DDNSServer;
import com.mm.android.stub.StubDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Login by domain name through the DDNS stand-in and by serial number through the P2P tunnel.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLoginTest {
	private final CDeviceFuncMdl mdl = CManager.instance().getDeviceMdl();
	private StubDevice stub;

	@Before
	public void start() throws Exception {
		System.setProperty("ddns.server", DDNSServer.start());
		stub = TestLogin.start(StubDevice.loadState());
		// Polls up to 100 times every 20 ms, since the type-2 proxy client may appear only after
		// start returns and the tunnel tests need it.
		for (int i = 0; i < 100 && CManager.instance().getProxyClientByType(2) == null; i++) {
			Thread.sleep(20);
		}
	}

	@After
	public void stop() throws Exception {
		stub.stop();
	}

	private CDevice login(String name, int deviceType, AV_OUT_Login out) {
		// Port 37777 is only what is requested; the port actually used comes from name resolution
		// or the tunnel.
		return (CDevice) mdl.login(TestLogin.param(name, 37777, "admin", "admin123", deviceType), out);
	}

	@Test
	public void loginByDomainName() {
		AV_OUT_Login out = new AV_OUT_Login();
		CDevice dev = login("camera.example", 2, out);
		assertNotNull(dev);
		assertEquals(2, out.nDeviceType);
		// The domain name resolves to the stub's port, while the device keeps the name rather than
		// an IP as its address.
		assertEquals(stub.port(), dev.getDevPort());
		assertEquals("camera.example", dev.getDevIp());
	}

	@Test
	public void loginBySerialThroughTunnel() throws Exception {
		AV_OUT_Login out = new AV_OUT_Login();
		CDevice dev = login("sn0001abc", 4, out);
		assertNotNull(dev);
		assertEquals(0, out.nDeviceType);
		// Through the tunnel the device is reached on loopback at a port other than the stub's,
		// and the port map pairs the requested 37777 with that local port.
		assertEquals("127.0.0.1", dev.getDevIp());
		assertNotEquals(stub.port(), dev.getDevPort());
		assertEquals("sn0001abc", dev.getDeviceCode());
		assertArrayEquals(new int[] {37777, dev.getDevPort()}, dev.getM_PortMap());
		assertTrue(CManager.instance().getProxyClientByType(2).isInit());
		// After p2pType is set to 2, an upper-case serial logged in with device type 0 reports
		// device type 4 into the reused output.
		stub.state.put("p2pType", 2);
		assertNotNull(login("SN0001ABC", 0, out));
		assertEquals(4, out.nDeviceType);
	}

	@Test
	public void unknownNameOrSerialFailsToConnect() {
		AV_OUT_Login out = new AV_OUT_Login();
		assertNull(login("nvr.example", 1, out));
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Connect, out.emErrorCode);
		out = new AV_OUT_Login();
		assertNull(login("SN9999", 0, out));
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Connect, out.emErrorCode);
		// Once this serial is registered with false, a login that worked in the tunnel test fails
		// to connect.
		DHProxyClient.register("SN0001ABC", false);
		out = new AV_OUT_Login();
		assertNull(login("SN0001ABC", 0, out));
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Connect, out.emErrorCode);
	}
}
