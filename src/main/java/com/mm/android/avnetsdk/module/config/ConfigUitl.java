/*
 * Works out which configuration protocol a device uses (f6, f5, binary or error) and caches each
 * probe result on the device's info object. The framework version is probed first and stored in
 * mVersion. A V3 device is then checked against its method list and config member names; each is
 * fetched once and kept as keys in mMethodMap and mConfigMemberNames. V2 devices, and names
 * missing from those lists, fall back to getV2CmdType. It queries system info to pick f5 or binary
 * and records the choice in config_vresion. Failures pass through CManager's last-error value,
 * which getV2CmdType also reads.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_IN_SystemInfo;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;

import java.util.HashMap;
import java.util.List;

public class ConfigUitl {

	/**
	 * 设备协议框架版本
	 */
	public enum DeviceVersion {
		V2, // 旧fk
		V3 // 新fk
	}

	/**
	 * 通过方法判断的配置类型
	 */
	public static Afk_dvrdevice_info.ProtocolType getVersionType(CDevice vDevice, String vMethodName) {
		// The version probe yields null after a timeout or a refused reply, and the resulting type
		// is then null as well.
		DeviceVersion vVersion = getDeviceVersion(vDevice);
		Afk_dvrdevice_info.ProtocolType vProtocolType = null;
		if (null == vVersion) {
			vProtocolType = null;
		} else {
			switch (vVersion) {
			case V2:
				vProtocolType = getV2CmdType(vDevice, vMethodName);
				break;
			case V3:
				vProtocolType = getV3CmdType(vDevice, vMethodName);
				break;
			default:
				vProtocolType = null;
				break;
			}
		}

		return vProtocolType;
	}

	/**
	 * 通过配置类型判断的配置类型
	 */
	public static Afk_dvrdevice_info.ProtocolType getConfigMemberVersionType(CDevice vDevice, String vMethodName, String vMemberName) {
		// A null type becomes error here, but a null that comes back later from getV2CmdType
		// passes through unchanged. Example: on V3, configManager.getConfig found in the method
		// list gives f6. That result is then narrowed by member name: a listed name stays f6, an
		// unlisted one becomes f5 or binary.
		Afk_dvrdevice_info.ProtocolType vProtocolType = getVersionType(vDevice, vMethodName);
		if (null == vProtocolType) {
			vProtocolType = Afk_dvrdevice_info.ProtocolType.error;
		} else {
			if (vProtocolType == Afk_dvrdevice_info.ProtocolType.f6) {
				vProtocolType = getV3CmdTypeByConfigName(vDevice, "configManager.getConfig", vMemberName);
			}
		}

		return vProtocolType;
	}

	/**
	 * 新协议栈下的配置类型
	 */
	public static Afk_dvrdevice_info.ProtocolType getV3CmdType(CDevice vDevice, String vMethodName) {
		// The method list is loaded lazily. If loading fails, the map stays null and the next call
		// tries again.
		if (null == vDevice.getDevInfo().mMethodMap) {
			boolean bRet = getSystemMethodList(vDevice);
			if (!bRet) {
				return Afk_dvrdevice_info.ProtocolType.error;
			}
		}

		// encode.getConfigCaps counts as f6 only when the Encode member is also known. This branch
		// reads mConfigMemberNames but never loads it, so if that map has not been fetched yet it
		// falls back to the V2 probe.
		if (vMethodName.equals("encode.getConfigCaps")) {
			if (vDevice.getDevInfo().mMethodMap.containsKey(vMethodName) && vDevice.getDevInfo().mConfigMemberNames != null && vDevice.getDevInfo().mConfigMemberNames.containsKey("Encode")) {
				return Afk_dvrdevice_info.ProtocolType.f6;
			} else {
				return getV2CmdType(vDevice, vMethodName);
			}
		} else {
			if (vDevice.getDevInfo().mMethodMap.containsKey(vMethodName)) {
				return Afk_dvrdevice_info.ProtocolType.f6;
			} else {
				return getV2CmdType(vDevice, vMethodName);
			}
		}
	}

	/**
	 * 通过配置类型判断是否支持方法
	 * @param vMethodName 这里只用于传入头协议兼容旧版本
	 */
	public static Afk_dvrdevice_info.ProtocolType getV3CmdTypeByConfigName(CDevice vDevice, String vMethodName, String vConfigName) {
		// Member names are requested with an empty config name. If no list comes back, the map
		// stays null, error is returned, and a later call tries again.
		if (null == vDevice.getDevInfo().mConfigMemberNames) {
			boolean bRet = getConfigMemberNames(vDevice, "");
			if (!bRet) {
				return Afk_dvrdevice_info.ProtocolType.error;
			}
		}
		if (vDevice.getDevInfo().mConfigMemberNames.containsKey(vConfigName)) {
			return Afk_dvrdevice_info.ProtocolType.f6;
		} else {
			// vMethodName is used only to pass through to the V2 probe.
			return getV2CmdType(vDevice, vMethodName);
		}
	}

	/**
	 * 老协议栈下的配置类型
	 */
	public static Afk_dvrdevice_info.ProtocolType getV2CmdType(CDevice vDevice, String vMethodName) {
		Afk_dvrdevice_info.ProtocolType vRet = null;

		// A no-permission error left by an earlier probe skips the device query and yields null;
		// the error is written back unchanged.
		if (CManager.instance().getLastError() == AVNetSDK.AV_NO_PERMISSION) {
			CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
			vRet = null;
		} else {
			AV_IN_SysInfo vInParam = new AV_IN_SysInfo();
			AV_OUT_SysInfo vOutParam = new AV_OUT_SysInfo();
			vInParam.nType = 26;
			// A successful reply whose val is Boolean true selects f5, and any other outcome
			// selects binary. Unlike getDeviceVersion, no value string is set on the request.
			boolean vVersion = CManager.instance().getSysInfoMdl().getSystemInfo(vDevice, vInParam, vOutParam);

			if (vVersion && vOutParam.success && (Boolean) vOutParam.val) {
				if (null != vDevice.getDevInfo()) {
					// The choice is stored in config_vresion, but nothing in this class reads it
					// back.
					vDevice.getDevInfo().config_vresion = Afk_dvrdevice_info.ProtocolType.f5;
				}
				vRet = Afk_dvrdevice_info.ProtocolType.f5;
			} else {
				if (null != vDevice.getDevInfo()) {
					vDevice.getDevInfo().config_vresion = Afk_dvrdevice_info.ProtocolType.binary;
				}
				vRet = Afk_dvrdevice_info.ProtocolType.binary;
			}
		}

		return vRet;
	}

	/**
	 * 判断设备配置类型
	 */
	private static DeviceVersion getDeviceVersion(CDevice vDevice) {
		// A cached mVersion avoids the round trip to the device.
		if (null != vDevice.getDevInfo().mVersion) {
			return vDevice.getDevInfo().mVersion;
		} else {
			AV_IN_SysInfo vInParam = new AV_IN_SysInfo();
			AV_OUT_SysInfo vOutParam = new AV_OUT_SysInfo();
			vInParam.nType = 26;
			vInParam.value = "deviceFun";

			boolean bRet = CManager.instance().getSysInfoMdl().getSystemInfo(vDevice, vInParam, vOutParam);
			// A failed query is reported as a timeout and a refused one as no permission. Neither
			// result is cached, so the probe runs again on the next call.
			if (!bRet) {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return null;
			} else {
				if (!vOutParam.success) {
					CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
					return null;
				} else {
					@SuppressWarnings("unchecked")
					HashMap<String, String> vOutVal = (HashMap<String, String>) vOutParam.val;

					String vKey = "PROTOCOLFRAMEWORK";
					// Only an exact PROTOCOLFRAMEWORK value of V3_1 gives V3. A missing key or any
					// other value, such as V3_2, gives V2 and also sets the unsupported error.
					if (vOutVal.containsKey(vKey) && vOutVal.get(vKey).equals("V3_1")) {
						vDevice.getDevInfo().mVersion = DeviceVersion.V3;
						return DeviceVersion.V3;
					} else {
						CManager.instance().setLastError(AVNetSDK.AV_Unsupport_Error);
						vDevice.getDevInfo().mVersion = DeviceVersion.V2;
						return DeviceVersion.V2;
					}
				}
			}
		}
	}

	/**
	 * 获取系统支持方法列表
	 */
	private static boolean getSystemMethodList(CDevice vDevice) {
		AV_IN_SystemInfo vInParam = new AV_IN_SystemInfo();
		vInParam.strCfgName = "system.listMethod";

		AV_OUT_SysInfo vOutParam = new AV_OUT_SysInfo();

		// This probe uses AV_GetSystemInfo with the name system.listMethod, not getSystemInfo with
		// a type like the other probes.
		boolean vRet = CManager.instance().getSysInfoMdl().AV_GetSystemInfo(vDevice, vInParam, vOutParam);
		if (!vRet) {
			return false;
		} else {
			@SuppressWarnings("unchecked")
			List<String> methods = (List<String>) vOutParam.val;

			if (null != methods) {
				// A fresh map replaces any earlier one. Names are stored as keys with null values
				// and used only as a set, so duplicates collapse into one key.
				vDevice.getDevInfo().mMethodMap = new HashMap<>();
				for (String str : methods) {
					vDevice.getDevInfo().mMethodMap.put(str, null);
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * 获取配置项名称列表
	 */
	private static boolean getConfigMemberNames(CDevice vDevice, String vInParam) {
		AV_IN_NewConfig vAVInParam = new AV_IN_NewConfig();
		vAVInParam.strCfgName = vInParam;
		vAVInParam.nChannelID = -1;
		AV_OUT_NewConfig vAVOutParam = new AV_OUT_NewConfig();
		boolean vRet = CManager.instance().getConfigMdl().AV_GetMethodNames(vDevice, vAVInParam, vAVOutParam);
		@SuppressWarnings("unchecked")
		List<String> names = (List<String>) vAVOutParam.value;
		// The names are cached whenever a list comes back, even if AV_GetMethodNames returned
		// false. In that case the caller gets error this time but finds the cached map on its next
		// call.
		if (null != names) {
			vDevice.getDevInfo().mConfigMemberNames = new HashMap<>();
			for (String str : names) {
				vDevice.getDevInfo().mConfigMemberNames.put(str, null);
			}
			return vRet;
		}
		return false;
	}
	
}
