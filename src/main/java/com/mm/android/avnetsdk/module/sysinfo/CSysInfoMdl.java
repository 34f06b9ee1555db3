package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_IN_SystemInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevATTR;
import com.mm.android.avnetsdk.protocolstack.classstruct.RecordEnable;
import com.mm.android.avnetsdk.protocolstack.json.JsonRequest;
import com.mm.android.avnetsdk.protocolstack.json.JsonResponse;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * System information queries. Each returns false only when no reply came; out.success tells
 * whether the device accepted the query.
 */
public class CSysInfoMdl extends CFuncMdl {
	/**
	 * out.val by type: 1 ClassDevATTR, 8 the version string, 25 RecordEnable, 26 with value the
	 * HashMap of strings the device gives, 26 without value a Boolean (f5 config). On a refused
	 * query, type 8 gives "" and the others null.
	 */
	public boolean getSystemInfo(AV_HANDLE hLoginID, AV_IN_SysInfo in, AV_OUT_SysInfo out) {
		JsonRequest req = new JsonRequest("system.getInfo").put("type", in.nType).put("value", in.value);
		JsonResponse rep = call((CDevice) hLoginID, req);
		if (rep == null) {
			return false;
		}
		out.success = rep.code == 0;
		if (!out.success) {
			out.val = in.nType == 8 ? "" : null;
			return true;
		}
		Object info = rep.params.opt("info");
		JSONObject obj = info instanceof JSONObject ? (JSONObject) info : new JSONObject();
		switch (in.nType) {
		case 1:
			ClassDevATTR attr = new ClassDevATTR();
			attr.iAlarmInCaps = obj.optInt("alarmIn");
			attr.iAlarmOutCaps = obj.optInt("alarmOut");
			out.val = attr;
			break;
		case 25:
			RecordEnable recordEnable = new RecordEnable();
			recordEnable.isSupportNewA5Query = obj.optInt("newA5Query");
			out.val = recordEnable;
			break;
		case 26:
			if (in.value == null) {
				out.val = Boolean.TRUE.equals(info);
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
					String key = keys.next();
					map.put(key, obj.optString(key));
				}
				out.val = map;
			}
			break;
		default:
			out.val = info == null ? null : info.toString();
			break;
		}
		return true;
	}

	/**
	 * out.val is the List of strings the device gives (e.g. "system.listMethod").
	 */
	public boolean AV_GetSystemInfo(CDevice device, AV_IN_SystemInfo in, AV_OUT_SysInfo out) {
		JsonResponse rep = call(device, new JsonRequest(in.strCfgName));
		if (rep == null) {
			return false;
		}
		out.success = rep.code == 0;
		out.val = toList(rep.params.optJSONArray("methods"));
		return true;
	}
}
