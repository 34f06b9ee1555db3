/*
 * Builds accessControl.openDoor with the target placed in params when Serialize calls fill.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.json.JsonRequest;

public class OpenDoorRequest extends JsonRequest {
	public String m_target;

	public OpenDoorRequest() {
		super("accessControl.openDoor");
	}

	@Override
	protected void fill() {
		put("target", m_target);
	}
}
