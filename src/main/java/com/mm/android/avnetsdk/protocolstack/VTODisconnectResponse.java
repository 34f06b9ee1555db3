/*
 * Reads a disconnect reply: m_result is true only when code is 0 and result is true.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.json.JsonResponse;

import org.json.JSONObject;

public class VTODisconnectResponse extends JsonResponse {
	public boolean m_result;

	@Override
	protected void read(JSONObject body) {
		m_result = code == 0 && result;
	}
}
