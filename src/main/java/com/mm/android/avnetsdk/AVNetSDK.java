/*
 * The static entry points each hand their call to a module held by the CManager singleton and
 * return its boolean result. The config calls reach methods of the same names on the config
 * module. The negative constants are the codes that failing calls store as the last error.
 */
package com.mm.android.avnetsdk;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;

/**
 * The SDK's error codes (read back with CManager.getLastError) and static entry points.
 */
public class AVNetSDK {
	/**
	 * All codes are negative. For example, the config module stores AV_Illegal_Param when a config
	 * table can't be built from the given entity.
	 */
	public static final int AV_Illegal_Param = -10;
	public static final int AV_CAN_NOT_SET_NOW = -11;
	public static final int AV_NO_PERMISSION = -12;
	public static final int AV_DEV_DISCONNECT = -13;
	/**
	 * Stored when no reply arrives within the network wait time.
	 */
	public static final int AV_NET_WAIT_TIMEOUT = -14;
	public static final int AV_Unsupport_Error = -15;
	public static final int AV_DEV_HAVE_LOGOUT = -16;
	public static final int AV_NO_Record = -17;

	/**
	 * A false result means the call failed, and the code read back through CManager.getLastError
	 * tells why.
	 */
	public static boolean AV_QuerrySystemInfo(AV_HANDLE hLoginID, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam) {
		return CManager.instance().getSysInfoMdl().getSystemInfo(hLoginID, inParam, outParam);
	}

	public static boolean AV_GetDeviceConfig(AV_HANDLE hLoginID, AV_IN_Config inParam, AV_OUT_Config outParam) {
		return CManager.instance().getConfigMdl().AV_GetDeviceConfig(hLoginID, inParam, outParam);
	}

	public static boolean AV_SetDeviceConfig(AV_HANDLE hLoginID, AV_IN_Config inParam, AV_OUT_Config outParam) {
		return CManager.instance().getConfigMdl().AV_SetDeviceConfig(hLoginID, inParam, outParam);
	}

	public static boolean AV_GetNewDeviceConfigEx(AV_HANDLE hLoginID, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		return CManager.instance().getConfigMdl().AV_GetNewDeviceConfigEx(hLoginID, inParam, outParam);
	}

	public static boolean AV_SetNewDeviceConfigEx(AV_HANDLE hLoginID, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		return CManager.instance().getConfigMdl().AV_SetNewDeviceConfigEx(hLoginID, inParam, outParam);
	}
}
