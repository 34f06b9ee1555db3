/*
 * Reads a config reply: bOK means code is 0, the raw code and result are copied, and value is the
 * params table, or null if it is absent.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.json.JsonResponse;

import org.json.JSONObject;

public class StorageNotExistGetConfigResponse extends JsonResponse {
	public boolean bOK;
	public int nRetCode;
	public boolean bRetResult;
	public Object value;

	@Override
	protected void read(JSONObject body) {
		bOK = code == 0;
		nRetCode = code;
		bRetResult = result;
		value = params.opt("table");
	}
}
