/*
 * Reads the first-step reply: result is taken from params, overwriting the inherited value, and
 * encryption, random and realm are kept as the values MulticastDeviceModifySecondRequest takes.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.json.JsonResponse;

import org.json.JSONObject;

/**
 * A device's client.notifyCfgChange notice; its result is in the params.
 */
public class MulticastDeviceModifyFirstResponse extends JsonResponse {
	public String encryption;
	public String random;
	public String realm;

	@Override
	protected void read(JSONObject body) {
		result = params.optBoolean("result");
		encryption = params.optString("encryption");
		random = params.optString("random");
		realm = params.optString("realm");
	}
}
