/*
 * A global.logout call with no params; setSessionId fills the session value that pack writes at
 * header offset 12.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.json.JsonRequest;

public class LogoutRequest extends JsonRequest {
	public LogoutRequest() {
		super("global.logout");
	}

	public void setSessionId(int sessionId) {
		m_session = sessionId;
	}
}
