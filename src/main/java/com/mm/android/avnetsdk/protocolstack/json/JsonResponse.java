/*
 * Parses a reply whose JSON body follows a 32-byte header, fills code, result and params, then
 * lets a subclass take its own fields in read().
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * A JSON reply {"code": C, "result": B, "params": {...}}. Subclasses read their fields in read().
 */
public class JsonResponse implements IPDU {
	public int code = -1;
	public boolean result;
	public JSONObject params = new JSONObject();

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		try {
			// Header bytes 16 to 19 hold the body length, little-endian: 10 00 00 00 means 16
			// bytes of JSON from offset 32. A length past the buffer's end throws, so the method
			// returns false.
			int length = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(16);
			JSONObject body = new JSONObject(new String(data, 32, length, StandardCharsets.UTF_8));
			code = body.optInt("code", -1);
			result = body.optBoolean("result");
			JSONObject p = body.optJSONObject("params");
			// When params is absent the empty object stays, so subclasses can read params without
			// a null check.
			if (p != null) {
				params = p;
			}
			read(body);
			return true;
		} catch (JSONException | RuntimeException e) {
			return false;
		}
	}

	protected void read(JSONObject body) throws JSONException {
	}
}
