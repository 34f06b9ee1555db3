/*
 * Second-step reply, read exactly as the first-step reply is.
 */
package com.mm.android.avnetsdk.protocolstack;

public class MulticastDeviceModifySecondResponse extends MulticastDeviceModifyFirstResponse {
}
