package com.mm.android.avnetsdk.protocolstack;

/**
 * One protocol data unit: a packet of the wire protocol (32-byte header, then the body).
 */
public interface IPDU {
	byte[] Serialize();

	boolean Deserialize(byte[] data);
}
