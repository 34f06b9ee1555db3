package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.json.JsonRequest;

import java.nio.charset.StandardCharsets;

/**
 * Registers a sub-connection (command 2); the device acks with a command 2 packet whose byte 8
 * is the result.
 */
public class SubConnRegRequest extends JsonRequest {
	public int m_nConnectID;
	public int m_nProtocolVersion;
	public int m_nChannelCount;
	public int m_sessionID;

	public SubConnRegRequest() {
		super("subConnection.register");
	}

	@Override
	public byte[] Serialize() {
		String body = "{\"protocolVersion\":" + m_nProtocolVersion + ",\"channelCount\":" + m_nChannelCount + "}";
		return pack(2, m_sessionID, m_nConnectID, body.getBytes(StandardCharsets.UTF_8));
	}
}
