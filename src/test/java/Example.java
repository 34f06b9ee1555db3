import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.stub.StubDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example (not a test): run with `mvn -q test -Dtest=Example`. Starts a device stand-in from
 * stubs/device.json, logs in to it by IP, prints what the login tells, logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		StubDevice device = new StubDevice(StubDevice.loadState());
		device.start();
		CManager.instance().startup();

		AV_IN_Login in = new AV_IN_Login();
		in.strDevIP = "127.0.0.1";
		in.nDevPort = device.port();
		in.strUsername = "admin";
		in.strPassword = "admin123";
		in.deviceType = 3;
		AV_OUT_Login out = new AV_OUT_Login();
		AV_HANDLE h = CManager.instance().getDeviceMdl().login(in, out);

		System.out.println("login: " + (h != null ? "ok" : "failed, " + out.emErrorCode));
		System.out.println("device type: " + out.strDeviceType + " (login type " + out.nDeviceType + ")");
		System.out.println("protocol version: " + out.nProtocolVersion);
		System.out.println("channels: " + out.nChannelCount + " (digital " + out.nDigitalChnNum + ")");
		System.out.println("alarm inputs: " + out.nAlarmInCount + ", alarm outputs: " + out.nAlarmOutCount);

		if (h != null) {
			CManager.instance().getDeviceMdl().logout(h);
		}
		CManager.instance().cleanup();
		device.stop();
	}
}
