/*
 * Sends configManager.getConfig. The name and channel fields are read only when Serialize calls
 * fill, so set them before serializing.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.json.JsonRequest;

/**
 * configManager.getConfig for the config named mMethodName.
 */
public class F6ConfigGetRequest extends JsonRequest {
	public String mMethodName;
	public int mChannelID;

	public F6ConfigGetRequest() {
		super("configManager.getConfig");
	}

	@Override
	protected void fill() {
		put("name", mMethodName).put("channel", mChannelID);
	}
}
