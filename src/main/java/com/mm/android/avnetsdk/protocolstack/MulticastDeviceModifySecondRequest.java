/*
 * Repeats the first request's deviceInfo through super.fill, then adds user, encryption and
 * digest. Set realm and random before Serialize; realm feeds the inner MD5 and random the outer
 * one.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.MD5Helper;

/**
 * The second step carries the user and MD5(user:random:MD5(user:realm:password)).
 */
public class MulticastDeviceModifySecondRequest extends MulticastDeviceModifyFirstRequest {
	public String encryption;
	public String random;
	public String realm;

	@Override
	protected void fill() {
		super.fill();
		String digest = MD5Helper.encode(lanDev.userName + ":" + realm + ":" + lanDev.password);
		digest = MD5Helper.encode(lanDev.userName + ":" + random + ":" + digest);
		put("user", lanDev.userName).put("encryption", encryption).put("digest", digest);
	}
}
