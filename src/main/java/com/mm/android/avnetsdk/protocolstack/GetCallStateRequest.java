/*
 * Builds accessControl.getCallState with callID and target; both go into params at Serialize time
 * through fill.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.json.JsonRequest;

public class GetCallStateRequest extends JsonRequest {
	public int m_callID;
	public String m_target;

	public GetCallStateRequest() {
		super("accessControl.getCallState");
	}

	@Override
	protected void fill() {
		put("callID", m_callID).put("target", m_target);
	}
}
