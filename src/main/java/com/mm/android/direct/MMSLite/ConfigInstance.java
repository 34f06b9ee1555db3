/*
 * Holds device details shared across the app in one lazily created object: the device handle, a
 * device id, channel and alarm channel name arrays and an untyped config object, each set and read
 * through plain accessors.
 */
package com.mm.android.direct.MMSLite;

import com.mm.android.avnetsdk.param.AV_HANDLE;

/**
 * 存储设备一些常用基本信息，便于下次使用
 */
public class ConfigInstance{
	
	private static ConfigInstance m_conConfigInstance=null;
	
	private AV_HANDLE m_devide;
	//存储通道号name信息，如CH1,CH1...
	private String[] m_ChannelNames;
	
	/**
	 * Typed as Object, so callers must cast it back to whatever type they stored.
	 */
	private Object m_ConfigInfo; 
	
	private  String[] m_AlarmChannelNames;
	
	private int m_deviceId;
	
	/**
	 * The first call creates the instance; every later call returns that same object, so values
	 * set earlier stay visible.
	 */
	public static ConfigInstance getInstance(){
		if(null == m_conConfigInstance){
			m_conConfigInstance = new ConfigInstance();
		}
		return m_conConfigInstance;
	}

	public AV_HANDLE getM_devide() {
		return m_devide;
	}

	public void setM_devide(AV_HANDLE m_devide) {
		this.m_devide = m_devide;
	}

	public String[] getM_ChannelNames() {
		return m_ChannelNames;
	}

	public void setM_ChannelNames(String[] m_ChannelNames) {
		this.m_ChannelNames = m_ChannelNames;
	}

	public Object getM_ConfigInfo() {
		return m_ConfigInfo;
	}

	public void setM_ConfigInfo(Object m_ConfigInfo) {
		this.m_ConfigInfo = m_ConfigInfo;
	}

	public int getM_deviceId() {
		return m_deviceId;
	}

	public void setM_deviceId(int m_deviceId) {
		this.m_deviceId = m_deviceId;
	}

	public  String[] getM_AlarmChannelNames() {
		return m_AlarmChannelNames;
	}

	public void setM_AlarmChannelNames(String[] m_AlarmChannelNames) {
		this.m_AlarmChannelNames = m_AlarmChannelNames;
	}
}
