/*
 * Builds accessControl.disconnect with callID and target, both written to params when Serialize
 * calls fill.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.json.JsonRequest;

public class VTODisconnectRequest extends JsonRequest {
	public int m_callID;
	public String m_target;

	public VTODisconnectRequest() {
		super("accessControl.disconnect");
	}

	@Override
	protected void fill() {
		put("callID", m_callID).put("target", m_target);
	}
}
