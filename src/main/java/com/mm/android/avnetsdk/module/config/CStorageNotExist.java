/*
 * Fetches a storage configuration from a device. ConfigUitl first picks the protocol type for the
 * named config. The f6 branch then sends a sequenced config-get request, waits up to the network
 * wait time, and copies the response value into the output. Outcomes come back as a boolean, with
 * the cause written to CManager's last-error value rather than thrown.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.StorageNotExistGetConfigResponse;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CStorageNotExist {

	public boolean getConfig(CDevice device, AV_IN_NewConfigEx vInParam, AV_OUT_NewConfigEx vOutParam) {
		boolean vRet = false;
		
		Afk_dvrdevice_info.ProtocolType bType = ConfigUitl.getConfigMemberVersionType(device, "configManager.getConfig", vInParam.strCfgName);
		// A null type can come back when the fallback protocol probe is skipped because the last
		// error is already no-permission; the method then returns false without touching the
		// output.
		if (null == bType) {
			vRet = false;
		} else {
			switch (bType) {
			case f5:
				vRet = getF5Config(device, vInParam, vOutParam);
				break;
			case f6:
				vRet = getF6Config(device, vInParam, vOutParam);
				break;
			// Every type other than f5 and f6 lands here, including error and binary.
			default:
				vRet = getBinaryConfig(device, vInParam, vOutParam);
				break;
			}
		}

		return vRet;
	}

	public boolean setConfig(CDevice device, AV_IN_NewConfigEx vInParam, AV_OUT_NewConfigEx vOutParam) {
		return true;
	}

	private boolean getF5Config(CDevice vDevice, AV_IN_NewConfigEx vInParam, AV_OUT_NewConfigEx vOutParam) {
		return false;
	}

	private boolean getBinaryConfig(CDevice vDevice, AV_IN_NewConfigEx vInParam, AV_OUT_NewConfigEx vOutParam) {
		return false;
	}

	/**
	 * 获取配置
	 */
	private boolean getF6Config(CDevice vDevice, AV_IN_NewConfigEx vInParam, AV_OUT_NewConfigEx vOutParam) {
		F6ConfigGetRequest F6Req = new F6ConfigGetRequest();
		StorageNotExistGetConfigResponse F6Rep = new StorageNotExistGetConfigResponse();

		// The same ID goes into the request and into pushAsSequenceOperate, so the two stay
		// matched.
		int nSequenceID = SequenceHelper.getNextID();

		F6Req.mMethodName = vInParam.strCfgName;
		F6Req.mChannelID = vInParam.nChannelID;
		F6Req.m_nSequenceID = nSequenceID;
		F6Req.m_session = vDevice.getDevInfo().sessionId;

		// Any nonzero result is reported as a wait timeout, whatever the real cause was.
		int nRet = vDevice.pushAsSequenceOperate(F6Req, F6Rep, nSequenceID, CManager.instance().getNetWorkParam().nWaitTime);
		boolean vRet = false;
		if (nRet != 0) {
			vRet = false;
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else {
			// If bOK is false, the device's return code is translated into an SDK error. If bOK is
			// true but bRetResult is false, the method returns false and leaves the last error
			// unchanged.
			if (!F6Rep.bOK) {
				CManager.instance().setLastError(CManager.instance().translateErrorForF6(F6Rep.nRetCode));
				vRet = false;
			} else {
				if (F6Rep.bRetResult) {
					vOutParam.retBuffer = F6Rep.value;
					vRet = true;
				} else {
					vRet = false;
				}
			}
		}

		return vRet;
	}

}
