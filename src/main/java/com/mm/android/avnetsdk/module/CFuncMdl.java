package com.mm.android.avnetsdk.module;

import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.protocolstack.json.JsonRequest;
import com.mm.android.avnetsdk.protocolstack.json.JsonResponse;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the function modules.
 */
public class CFuncMdl {
	/**
	 * Sends the operation's request on the device's session and waits for the reply with its
	 * sequence ID: 0 when the reply came (the receive PDU holds it), -1 on timeout.
	 */
	public int pushOperate(CDevice dev, COperate op, int nWaitTime) {
		JsonRequest req = (JsonRequest) op.getSendPDU();
		if (dev.getDevInfo() != null) {
			req.m_session = dev.getDevInfo().sessionId;
		}
		return dev.pushAsSequenceOperate(req, op.getRecvPDU(), req.m_nSequenceID, nWaitTime);
	}

	/**
	 * The reply to req, or null when none came within nWaitTime.
	 */
	public JsonResponse call(CDevice device, JsonRequest req) {
		COperate op = new COperate();
		op.setSRPDU(req, new JsonResponse());
		if (pushOperate(device, op, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			return null;
		}
		return (JsonResponse) op.getRecvPDU();
	}

	protected static List<String> toList(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}
}
