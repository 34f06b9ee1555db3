/*
 * A deviceDiscovery.search call whose params object stays empty.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.json.JsonRequest;

public class MulticastDeviceSearchRequest extends JsonRequest {
	public MulticastDeviceSearchRequest() {
		super("deviceDiscovery.search");
	}
}
