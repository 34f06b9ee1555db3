/*
 * Checks the access-control module against the stub device that TestLogin logs in to. It covers
 * opening a door, and reading, watching and ending call 7 at VTO1, and how failures show in the
 * last error. The stub's JSON state records what the device did, and its refuse and silent keys
 * decide how it answers.
 */
package com.mm.android.avnetsdk.module.accesscontrol;

import static org.junit.Assert.*;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.TestLogin;
import com.mm.android.avnetsdk.param.AV_IN_AttachCallState;
import com.mm.android.avnetsdk.param.AV_IN_DetachCallState;
import com.mm.android.avnetsdk.param.AV_IN_Disconnect;
import com.mm.android.avnetsdk.param.AV_IN_GetCallState;
import com.mm.android.avnetsdk.param.AV_IN_OpenDoor;
import com.mm.android.avnetsdk.param.AV_OUT_AttachCallState;
import com.mm.android.avnetsdk.param.AV_OUT_DetachCallState;
import com.mm.android.avnetsdk.param.AV_OUT_Disconnect;
import com.mm.android.avnetsdk.param.AV_OUT_GetCallState;
import com.mm.android.avnetsdk.param.AV_OUT_OpenDoor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessControlTest extends TestLogin {
	/**
	 * The module comes from the CManager singleton when the test object is built.
	 */
	private final CAccessControlFuncMdl mdl = CManager.instance().getAccessControlMdl();
	private AV_IN_OpenDoor door(String target) {
		AV_IN_OpenDoor in = new AV_IN_OpenDoor();
		in.target = target;
		return in;
	}

	/**
	 * Null means getCallState returned false; otherwise it is the state string the stub reports.
	 */
	private String callState() {
		AV_IN_GetCallState in = new AV_IN_GetCallState();
		in.callID = 7;
		in.target = "VTO1";
		AV_OUT_GetCallState out = new AV_OUT_GetCallState();
		return mdl.getCallState(dev, in, out) ? out.callState : null;
	}

	@Test
	public void doorAndCalls() throws Exception {
		assertTrue(mdl.openDoor(dev, door("Door1"), new AV_OUT_OpenDoor()));
		// The stub appends each opened target to its doorsOpened array.
		assertEquals("[\"Door1\"]", stub.state.getJSONArray("doorsOpened").toString());
		assertEquals("Ring", callState());
		AV_IN_AttachCallState attach = new AV_IN_AttachCallState();
		attach.target = "VTO1";
		// Attach sets the stub's subscription flag for VTO1 to true, and detach sets it back to
		// false.
		assertTrue(mdl.attachCallState(dev, attach, new AV_OUT_AttachCallState()));
		assertTrue(stub.state.getJSONObject("subscriptions").getBoolean("VTO1"));
		AV_IN_DetachCallState detach = new AV_IN_DetachCallState();
		detach.target = "VTO1";
		assertTrue(mdl.detachCallState(dev, detach, new AV_OUT_DetachCallState()));
		assertFalse(stub.state.getJSONObject("subscriptions").getBoolean("VTO1"));
		AV_IN_Disconnect hangUp = new AV_IN_Disconnect();
		hangUp.callID = 7;
		hangUp.target = "VTO1";
		assertTrue(mdl.disconnect(dev, hangUp, new AV_OUT_Disconnect()));
		assertEquals("Hangup", callState());
	}

	@Test
	public void errors() throws Exception {
		// A null input fails, with AV_Illegal_Param as the last error.
		assertFalse(mdl.openDoor(dev, null, new AV_OUT_OpenDoor()));
		assertEquals(AVNetSDK.AV_Illegal_Param, CManager.instance().getLastError());
		// When the stub refuses openDoor with code 1, the call fails but the last error is 0.
		stub.state.put("refuse", new JSONObject().put("accessControl.openDoor", 1));
		assertFalse(mdl.openDoor(dev, door("Door1"), new AV_OUT_OpenDoor()));
		assertEquals(0, CManager.instance().getLastError());
		stub.state.put("silent", true);
		// With a 300 ms wait and a silent stub, the call must fail within a second with
		// AV_NET_WAIT_TIMEOUT.
		CManager.instance().getNetWorkParam().nWaitTime = 300;
		long start = System.currentTimeMillis();
		assertNull(callState());
		assertTrue(System.currentTimeMillis() - start < 1000);
		assertEquals(AVNetSDK.AV_NET_WAIT_TIMEOUT, CManager.instance().getLastError());
		stub.dropClients();
		// Polls up to 50 times at 20 ms, about one second, for the device to notice the dropped
		// connection.
		for (int i = 0; i < 50 && !dev.isDisConnect(); i++) {
			Thread.sleep(20);
		}
		assertFalse(mdl.openDoor(dev, door("Door1"), new AV_OUT_OpenDoor()));
		assertEquals(AVNetSDK.AV_DEV_DISCONNECT, CManager.instance().getLastError());
	}
}
