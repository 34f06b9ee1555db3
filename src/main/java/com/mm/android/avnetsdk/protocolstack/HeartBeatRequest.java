/*
 * A global.keepAlive call whose params object stays empty.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.json.JsonRequest;

public class HeartBeatRequest extends JsonRequest {
	public HeartBeatRequest() {
		super("global.keepAlive");
	}
}
