/*
 * Reads a wlan.setConfig reply: its code, and the result flag as mSuccess.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import org.json.JSONObject;

public class WLAN_SetConfigResponse extends JsonResponse {
	public int mRetCode;
	public boolean mSuccess;

	@Override
	protected void read(JSONObject body) {
		mRetCode = code;
		mSuccess = result;
	}
}
