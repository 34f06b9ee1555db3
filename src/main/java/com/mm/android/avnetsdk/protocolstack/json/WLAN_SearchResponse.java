package com.mm.android.avnetsdk.protocolstack.json;

/**
 * The networks found come in mWLANConfig, as the config does in WLAN_GetConfigResponse.
 */
public class WLAN_SearchResponse extends WLAN_GetConfigResponse {
}
