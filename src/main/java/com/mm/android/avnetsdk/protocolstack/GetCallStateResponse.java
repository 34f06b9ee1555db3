/*
 * Reads a call-state reply: m_result needs code 0 and result true, and m_callState is null when
 * params lack callState.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.json.JsonResponse;

import org.json.JSONObject;

public class GetCallStateResponse extends JsonResponse {
	public boolean m_result;
	public String m_callState;

	@Override
	protected void read(JSONObject body) {
		m_result = code == 0 && result;
		m_callState = params.optString("callState", null);
	}
}
