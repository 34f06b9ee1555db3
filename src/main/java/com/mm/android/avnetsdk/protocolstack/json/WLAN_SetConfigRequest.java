/*
 * Builds the wlan.setConfig request, adding the caller's content string under the key content,
 * plus sequence ID and session.
 */
package com.mm.android.avnetsdk.protocolstack.json;

public class WLAN_SetConfigRequest extends JsonRequest {
	public WLAN_SetConfigRequest(int sequenceID, int session, String content) {
		super("wlan.setConfig");
		m_nSequenceID = sequenceID;
		m_session = session;
		put("content", content);
	}
}
