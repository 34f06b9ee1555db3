/*
 * Holds a method name and a params object and serialises them into one packet. put fills params
 * directly, while Serialize first calls the fill hook, then wraps method and params and hands the
 * UTF-8 bytes to pack. Serializing twice runs fill twice, and a repeated key replaces the earlier
 * value.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * A JSON call: header (command, sequence ID, session, body length, connect ID, little-endian)
 * and the body {"method": M, "params": {...}}. Subclasses put their fields in fill().
 */
public class JsonRequest implements IPDU {
	/**
	 * Taken once, when the object is constructed, so resending the same request reuses the same
	 * ID.
	 */
	public int m_nSequenceID = SequenceHelper.getNextID();
	public int m_session;
	protected String m_method;
	private JSONObject m_params = new JSONObject();

	public JsonRequest(String method) {
		m_method = method;
	}

	public JsonRequest put(String key, Object value) {
		try {
			m_params.put(key, value);
		} catch (JSONException e) {
			// Turns the checked JSONException, which org.json raises for example on NaN or
			// infinite numbers, into an unchecked one so that put can be chained.
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	protected void fill() {
	}

	@Override
	public byte[] Serialize() {
		fill();
		JSONObject body = new JSONObject();
		try {
			body.put("method", m_method);
			body.put("params", m_params);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		// Uses command 1 and connect ID 0 for ordinary JSON calls; SubConnRegRequest calls pack
		// with command 2 instead.
		return pack(1, m_session, 0, body.toString().getBytes(StandardCharsets.UTF_8));
	}

	protected byte[] pack(int command, int session, int connectID, byte[] body) {
		// A 32-byte header followed by the body; header bytes that are not set stay 0 because
		// allocate zeroes them. For example, a 50-byte body gives an 82-byte packet with 50 at
		// offset 16.
		ByteBuffer buffer = ByteBuffer.allocate(32 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(0, (byte) command);
		buffer.putInt(4, m_nSequenceID);
		buffer.putInt(12, session);
		buffer.putInt(16, body.length);
		buffer.putInt(20, connectID);
		// The absolute puts above leave the position at 0, so it is moved past the header before
		// the body is written.
		buffer.position(32);
		buffer.put(body);
		return buffer.array();
	}

	@Override
	public boolean Deserialize(byte[] data) {
		// Always returns false; this type does not parse packets.
		return false;
	}
}
