package com.mm.android.avnetsdk.protocolstack.json;

import org.json.JSONObject;

public class WLAN_SearchResponse extends JsonResponse {
	public int mRetCode;
	public JSONObject mWLANConfig;

	@Override
	protected void read(JSONObject body) {
		mRetCode = code;
		mWLANConfig = params.optJSONObject("config");
	}
}
