/*
 * Builds the wlan.search request with the caller's sequence ID and session.
 */
package com.mm.android.avnetsdk.protocolstack.json;

public class WLAN_SearchRequest extends JsonRequest {
	public WLAN_SearchRequest(int sequenceID, int session) {
		super("wlan.search");
		m_nSequenceID = sequenceID;
		m_session = session;
	}
}
