/*
 * Builds the accessControl.detachCallState JSON call; fill adds the target to params when
 * JsonRequest.Serialize runs.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.json.JsonRequest;

public class DetachCallStateRequest extends JsonRequest {
	public String m_target;

	public DetachCallStateRequest() {
		super("accessControl.detachCallState");
	}

	@Override
	protected void fill() {
		put("target", m_target);
	}
}
