/*
 * Wraps three WLAN operations on a device: read the settings, write them and scan. Each one tags a
 * new request with a fresh sequence ID and the device session ID. It then blocks in
 * pushAsSequenceOperate for up to the network wait time and maps the response's return code to a
 * boolean plus a last error in CManager. Codes 1 to 4 map to the same errors in all three methods.
 * Get and search treat only code 0 as success and put mWLANConfig's text into out.content. Set
 * treats every other code as accepted.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Transmit;
import com.mm.android.avnetsdk.param.AV_OUT_Transmit;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_GetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_GetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_SearchRequest;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_SearchResponse;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_SetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_SetConfigResponse;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CWLANConfig {
	/**
	 * Only code 0 writes to out; on any failure, out keeps whatever the caller put in it.
	 */
	public boolean getConfig(CDevice device, AV_IN_Transmit in, AV_OUT_Transmit out) {
		int nSequenceID = SequenceHelper.getNextID();
		WLAN_GetConfigRequest request = new WLAN_GetConfigRequest(nSequenceID, device.getDevInfo().sessionId);
		WLAN_GetConfigResponse response = new WLAN_GetConfigResponse();
		int nRet = device.pushAsSequenceOperate(request, response, nSequenceID, CManager.instance().getNetWorkParam().nWaitTime);

		// A nonzero push result is reported as a wait timeout, whatever the actual cause.
		if (nRet != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		} else {
			switch (response.mRetCode) {
			case 0x00:
				out.success = true;
				out.content = response.mWLANConfig.toString();
				return true;
			case 0x01:
				// Code 1 has no SDK constant mapped here and is reported as the raw value -1.
				CManager.instance().setLastError(-1);
				return false;
			case 0x02:
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return false;
			case 0x03:
				CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
				return false;
			case 0x04:
				CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
				return false;
			default:
				break;
			}

			// Codes outside 0 to 4 fall through the switch and end here. For example, code 7 sets
			// -2 and returns false.
			CManager.instance().setLastError(-2);
			return false;
		}
	}

	public boolean setConfig(CDevice device, AV_IN_Transmit in, AV_OUT_Transmit out) {
		int nSequenceID = SequenceHelper.getNextID();
		// in.methodContent is passed to the request as the new settings.
		WLAN_SetConfigRequest request = new WLAN_SetConfigRequest(nSequenceID, device.getDevInfo().sessionId, in.methodContent);
		WLAN_SetConfigResponse response = new WLAN_SetConfigResponse();
		int nRet = device.pushAsSequenceOperate(request, response, nSequenceID, CManager.instance().getNetWorkParam().nWaitTime);

		if (nRet != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		} else {
			switch (response.mRetCode) {
			case 0x01:
				CManager.instance().setLastError(-1);
				return false;
			case 0x02:
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return false;
			case 0x03:
				CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
				return false;
			case 0x04:
				CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
				return false;
			// The method returns true even when the response's success flag is false; out.success
			// is set only when that flag is true. For example, code 0 with mSuccess false returns
			// true but leaves out.success as the caller left it.
			default:
				// any other return code counts as accepted
				if (response.mSuccess)
					out.success = true;
				return true;
			}
		}
	}

	/**
	 * Follows the same flow as getConfig with a search request, and the scan result is read from
	 * the response's mWLANConfig.
	 */
	public boolean search(CDevice device, AV_IN_Transmit in, AV_OUT_Transmit out) {
		int nSequenceID = SequenceHelper.getNextID();
		WLAN_SearchRequest request = new WLAN_SearchRequest(nSequenceID, device.getDevInfo().sessionId);
		WLAN_SearchResponse response = new WLAN_SearchResponse();
		int nRet = device.pushAsSequenceOperate(request, response, nSequenceID, CManager.instance().getNetWorkParam().nWaitTime);

		if (nRet != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		} else {
			switch (response.mRetCode) {
			case 0x00:
				out.success = true;
				out.content = response.mWLANConfig.toString();
				return true;
			case 0x01:
				CManager.instance().setLastError(-1);
				return false;
			case 0x02:
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return false;
			case 0x03:
				CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
				return false;
			case 0x04:
				CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
				return false;
			default:
				break;
			}

			// -2 marks an unrecognised return code, the same as in getConfig.
			CManager.instance().setLastError(-2);
			return false;
		}
	}
}
