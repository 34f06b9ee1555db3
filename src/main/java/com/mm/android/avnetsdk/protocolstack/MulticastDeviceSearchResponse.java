/*
 * Turns a device notice into a LanDevice. The deviceInfo object and its mac are required, because
 * getJSONObject and getString throw JSONException when they are missing. The other fields fall
 * back to an empty string or 0, and the credentials stay null.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.LanDevice;
import com.mm.android.avnetsdk.protocolstack.json.JsonResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device's client.notifyDevInfo notice.
 */
public class MulticastDeviceSearchResponse extends JsonResponse {
	public LanDevice lanDevice;

	@Override
	protected void read(JSONObject body) throws JSONException {
		JSONObject info = params.getJSONObject("deviceInfo");
		lanDevice = new LanDevice();
		lanDevice.MAC = info.getString("mac");
		lanDevice.IP = info.optString("ip");
		lanDevice.SubMask = info.optString("submask");
		lanDevice.Gateway = info.optString("gateway");
		lanDevice.port = info.optInt("port");
		lanDevice.deviceType = info.optString("type");
	}
}
