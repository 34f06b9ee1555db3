/*
 * Builds the wlan.getConfig request, tagged with the caller's sequence ID and login session.
 */
package com.mm.android.avnetsdk.protocolstack.json;

public class WLAN_GetConfigRequest extends JsonRequest {
	public WLAN_GetConfigRequest(int sequenceID, int session) {
		super("wlan.getConfig");
		m_nSequenceID = sequenceID;
		m_session = session;
	}
}
