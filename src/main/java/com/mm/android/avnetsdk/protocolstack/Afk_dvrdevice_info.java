package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.module.config.ConfigUitl;

import java.util.HashMap;

/**
 * What a device told at login, plus the protocol probes that ConfigUitl caches on it.
 */
public class Afk_dvrdevice_info {
	public enum ProtocolType {
		f5, f6, binary, error
	}

	public enum afk_device_info_type {
		dit_recordprotocol_type
	}

	public int sessionId;
	public String szDevType = "";
	public int protocol_version;
	public int channelcount;
	public int AnalogChnNum;
	public boolean ispal;
	public boolean ispreview;
	public int alarminputcount;
	public int alarmoutputcount;
	public boolean mBCloud;
	public ConfigUitl.DeviceVersion mVersion;
	public ProtocolType config_vresion;
	public HashMap<String, Object> mMethodMap;
	public HashMap<String, Object> mConfigMemberNames;
}
