package com.mm.android.avnetsdk;

import static org.junit.Assert.assertNotNull;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_NetParam;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.stub.StubDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

/**
 * Starts device stand-ins and logs in to them as a caller of the SDK does. A test class that
 * extends it gets a stand-in from stubs/device.json and a device logged in to it as admin.
 */
public abstract class TestLogin {
	protected StubDevice stub;
	protected CDevice dev;

	@Before
	public void loginToStub() throws Exception {
		stub = start(StubDevice.loadState());
		dev = login(stub);
	}

	@After
	public void stopStub() throws Exception {
		stub.stop();
	}

	public static StubDevice start(JSONObject state) throws Exception {
		CManager.instance().startup();
		CManager.instance().setNetWorkParam(new AV_IN_NetParam());
		StubDevice stub = new StubDevice(state);
		stub.start();
		return stub;
	}

	public static AV_IN_Login param(String ip, int port, String user, String password, int deviceType) {
		AV_IN_Login in = new AV_IN_Login();
		in.strDevIP = ip;
		in.nDevPort = port;
		in.strUsername = user;
		in.strPassword = password;
		in.deviceType = deviceType;
		return in;
	}

	/** Logs in by IP as admin; fails the test when the login fails. */
	public static CDevice login(StubDevice stub) {
		CDevice dev = (CDevice) CManager.instance().getDeviceMdl().login(param("127.0.0.1", stub.port(), "admin", "admin123", 3), new AV_OUT_Login());
		assertNotNull(dev);
		return dev;
	}
}
