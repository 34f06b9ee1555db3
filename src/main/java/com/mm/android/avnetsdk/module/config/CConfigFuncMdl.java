/*
 * Sends each config request through reply, which turns a missing or refused reply into null and
 * stores a last error. The get methods then copy the reply's params into the out object. Binary
 * configs travel Base64-encoded in the data field. Named configs are served only when isF6 reports
 * that the device's configManager.getConfig member uses the f6 protocol, checked per config name.
 * Known names are parsed into entity objects when read, and entities are turned back into JSON
 * tables when written.
 */
package com.mm.android.avnetsdk.module.config;

import android.util.Base64;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.CFG_MediaAbility;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.ConfigEntity;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.json.JsonRequest;
import com.mm.android.avnetsdk.protocolstack.json.JsonResponse;

import org.json.JSONException;

/**
 * Device configs: binary configs (config.getBinary / setBinary) and named f6 configs
 * (configManager), read into and written from the entity classes.
 */
public class CConfigFuncMdl extends CFuncMdl {
	private static final String STORAGE_NOT_EXIST = "StorageNotExist";

	public boolean AV_GetMethodNames(CDevice device, AV_IN_NewConfig in, AV_OUT_NewConfig out) {
		// out.value is left untouched when the call fails, and a reply without a names array sets
		// it to null.
		JsonResponse rep = reply(device, new JsonRequest("configManager.getMemberNames").put("name", in.strCfgName));
		if (rep == null) {
			return false;
		}
		out.value = toList(rep.params.optJSONArray("names"));
		return true;
	}

	/**
	 * MEDIA_CAPABILITY reads binary config nInfoType of nChannelID, SYS_CFG nNormalCfgType; out.value
	 * is the byte[].
	 */
	public boolean AV_GetDeviceConfig(AV_HANDLE hLoginID, AV_IN_Config in, AV_OUT_Config out) {
		JsonRequest req = new JsonRequest("config.getBinary");
		// For this type, in.value must be a CFG_MediaAbility, or the cast throws
		// ClassCastException.
		if (in.type == E_ConfigType.MEDIA_CAPABILITY) {
			CFG_MediaAbility ability = (CFG_MediaAbility) in.value;
			req.put("type", ability.nInfoType).put("channel", ability.nChannelID);
		} else {
			req.put("type", in.nNormalCfgType).put("channel", -1);
		}
		JsonResponse rep = reply((CDevice) hLoginID, req);
		if (rep == null) {
			return false;
		}
		// A reply without data gives optString's empty default, which decodes to an empty array
		// rather than null.
		out.value = Base64.decode(rep.params.optString("data"), Base64.NO_WRAP);
		return true;
	}

	public boolean AV_SetDeviceConfig(AV_HANDLE hLoginID, AV_IN_Config in, AV_OUT_Config out) {
		// Only nNormalCfgType and setBuffer are sent, and out is never written, so the boolean
		// result is the only outcome.
		JsonRequest req = new JsonRequest("config.setBinary").put("type", in.nNormalCfgType)
				.put("data", Base64.encodeToString(in.setBuffer, Base64.NO_WRAP));
		return reply((CDevice) hLoginID, req) != null;
	}

	/**
	 * "StorageNotExist" goes to CStorageNotExist; MotionDetect, BlindDetect and Alarm come back as
	 * their entity classes, other names as the device's JSON table. Only f6 devices are served.
	 */
	public boolean AV_GetNewDeviceConfigEx(AV_HANDLE hLoginID, AV_IN_NewConfigEx in, AV_OUT_NewConfigEx out) {
		CDevice device = (CDevice) hLoginID;
		// This name is checked before the f6 test, so CStorageNotExist handles it whatever
		// protocol the device reports.
		if (STORAGE_NOT_EXIST.equals(in.strCfgName)) {
			return new CStorageNotExist().getConfig(device, in, out);
		}
		if (!isF6(device, in.strCfgName)) {
			return false;
		}
		JsonRequest req = new JsonRequest("configManager.getConfig").put("name", in.strCfgName).put("channel", in.nChannelID);
		JsonResponse rep = reply(device, req);
		if (rep == null) {
			return false;
		}
		// The raw JSON value, which is null when the reply has no table.
		Object table = rep.params.opt("table");
		ConfigEntity entity = newEntity(in.strCfgName);
		if (entity == null) {
			out.retBuffer = table;
		} else {
			entity.parse(table);
			out.retBuffer = entity;
		}
		return true;
	}

	public boolean AV_SetNewDeviceConfigEx(AV_HANDLE hLoginID, AV_IN_NewConfigEx in, AV_OUT_NewConfigEx out) {
		CDevice device = (CDevice) hLoginID;
		if (!isF6(device, in.strCfgName)) {
			return false;
		}
		try {
			// An entity becomes a table through toTable, which may throw JSONException. Any other
			// object is sent as given.
			Object table = in.setBuffer instanceof ConfigEntity ? ((ConfigEntity) in.setBuffer).toTable() : in.setBuffer;
			JsonRequest req = new JsonRequest("configManager.setConfig").put("name", in.strCfgName)
					.put("channel", in.nChannelID).put("table", table);
			return reply(device, req) != null;
		} catch (JSONException e) {
			// A table that cannot be built is reported as a bad parameter, not as a device error.
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
	}

	private boolean isF6(CDevice device, String name) {
		// The protocol is looked up for this config name, so one device can pass for some names
		// and fail for others.
		return ConfigUitl.getConfigMemberVersionType(device, "configManager.getConfig", name) == Afk_dvrdevice_info.ProtocolType.f6;
	}

	private static ConfigEntity newEntity(String name) {
		// Names match exactly, case included. For example, "motiondetect" falls to default and the
		// caller gets the raw table.
		switch (name) {
		case "MotionDetect":
			return new MotionDetect();
		case "BlindDetect":
			return new BlindDetect();
		case "Alarm":
			return new Alarm();
		default:
			return null;
		}
	}

	/**
	 * The accepted reply; otherwise null with the last error set (AV_NET_WAIT_TIMEOUT when none
	 * came, else the device's code through translateErrorForF6).
	 */
	private JsonResponse reply(CDevice device, JsonRequest req) {
		JsonResponse rep = call(device, req);
		// rep is already null here, so the return below reports the timeout as a failure as well.
		if (rep == null) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else if (rep.code != 0) {
			// A nonzero code means the device refused the request. The code passes through
			// translateErrorForF6 before it is stored.
			CManager.instance().setLastError(CManager.instance().translateErrorForF6(rep.code));
			return null;
		}
		return rep;
	}
}
