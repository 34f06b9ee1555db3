/*
 * Builds deviceDiscovery.setConfig with a deviceInfo object holding the lanDev network settings.
 * lanDev must be set before Serialize, since fill reads its fields. A JSONException while building
 * the object is rethrown as IllegalArgumentException, as JsonRequest.put does.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.LanDevice;
import com.mm.android.avnetsdk.protocolstack.json.JsonRequest;

import org.json.JSONObject;

/**
 * deviceDiscovery.setConfig with the new network settings of the device with lanDev.MAC.
 */
public class MulticastDeviceModifyFirstRequest extends JsonRequest {
	public LanDevice lanDev;

	public MulticastDeviceModifyFirstRequest() {
		super("deviceDiscovery.setConfig");
	}

	@Override
	protected void fill() {
		JSONObject info = new JSONObject();
		try {
			info.put("mac", lanDev.MAC).put("ip", lanDev.IP).put("submask", lanDev.SubMask)
					.put("gateway", lanDev.Gateway).put("port", lanDev.port);
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
		put("deviceInfo", info);
	}
}
