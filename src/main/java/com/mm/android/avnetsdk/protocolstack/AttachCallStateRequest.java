/*
 * Builds the accessControl.attachCallState JSON call; fill adds the target to params when
 * JsonRequest.Serialize runs.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.json.JsonRequest;

public class AttachCallStateRequest extends JsonRequest {
	public String m_target;

	public AttachCallStateRequest() {
		super("accessControl.attachCallState");
	}

	@Override
	protected void fill() {
		put("target", m_target);
	}
}
