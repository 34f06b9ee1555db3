/*
 * Parses the login reply params into realm, random and an Afk_dvrdevice_info. sessionId is read
 * from the top level of params, and the device details from a nested deviceInfo object. Missing
 * keys give the org.json opt defaults: an empty string, 0 or false.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.json.JsonResponse;

import org.json.JSONObject;

/**
 * Login reply: code is the login result code, result whether the step passed.
 */
public class LoginResponse extends JsonResponse {
	public String mRealmStr;
	public String mRandomStr;
	/**
	 * Created once per response, so getM_stuDevInfo returns the same object on every call and read
	 * fills it in place.
	 */
	private Afk_dvrdevice_info m_stuDevInfo = new Afk_dvrdevice_info();

	@Override
	protected void read(JSONObject body) {
		mRealmStr = params.optString("realm");
		mRandomStr = params.optString("random");
		m_stuDevInfo.sessionId = params.optInt("sessionId");
		JSONObject info = params.optJSONObject("deviceInfo");
		// Without deviceInfo the device fields keep their defaults; for example, szDevType stays
		// empty and every count stays 0.
		if (info != null) {
			m_stuDevInfo.szDevType = info.optString("type");
			m_stuDevInfo.protocol_version = info.optInt("protocolVersion");
			m_stuDevInfo.channelcount = info.optInt("channels");
			m_stuDevInfo.AnalogChnNum = info.optInt("analogChannels");
			m_stuDevInfo.ispal = info.optBoolean("pal");
			m_stuDevInfo.ispreview = info.optBoolean("preview");
			m_stuDevInfo.alarminputcount = info.optInt("alarmIn");
			m_stuDevInfo.alarmoutputcount = info.optInt("alarmOut");
		}
	}

	public Afk_dvrdevice_info getM_stuDevInfo() {
		return m_stuDevInfo;
	}

	public boolean isLoginSuccess() {
		return result;
	}

	public int getM_resultCode() {
		return code;
	}

	/**
	 * Gives 0 when params have no quickConfig key.
	 */
	public int getM_isQuickConfig() {
		return params.optInt("quickConfig");
	}
}
