/*
 * Reads the colour settings of one video channel from a device, keeps them cached, lets callers
 * change them and sends them back. getColorConfig must run first: it stores the device handle and
 * channel, fetches the raw config buffer, parses it into one CONFIG_COLOR per channel and copies
 * that channel's first colour entry into the public fields. The four setters only edit that cached
 * entry. setColorConfig writes the cache into the raw buffer and sends it, while resert restores
 * 50s and sends at once.
 */
package com.mm.android.direct.MMSLite;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;
import com.mm.android.avnetsdk.protocolstack.classstruct.COLOR_PARAM;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_COLOR;

public class Color_module {
	/**
	 * The four public values mirror the chosen channel's colour entry; they stay at 50 until a
	 * successful read, and resert returns them to 50.
	 */
	public int mBrightness = 50;
	public int mContrast = 50;
	public int mSaturation = 50;
	public int mHue = 50;

	private int mChannelCount;
	private int mChannelNum;
	/**
	 * Raw buffer from the last successful read; setColorConfig writes the edited channel into this
	 * same buffer and sends it back.
	 */
	private byte[] mColorData;
	private CONFIG_COLOR[] mConfigColor;
	private AV_HANDLE mDevice;
	
	public boolean getColorConfig(AV_HANDLE device,int channel){
		boolean ret = false;
		if(device == null || channel == -1)
			return ret;
		else{
			mDevice = device;
			mChannelNum = channel;
			mChannelCount = ((CDevice)mDevice).getDevInfo().channelcount;
			// A failed read leaves no earlier cache to index with this channel or send to this device.
			mConfigColor = null;
			
			AV_IN_Config VideoInParam = new AV_IN_Config();
			AV_OUT_Config VideoOutParam = new AV_OUT_Config();
			
			VideoInParam.type = E_ConfigType.SYS_CFG;
			// color configuration type
			VideoInParam.nNormalCfgType = 126;
			
			ret = AVNetSDK.AV_GetDeviceConfig(mDevice, VideoInParam, VideoOutParam);
			if(ret){
				mColorData = (byte[]) VideoOutParam.value;
				// Parsing starts at offset 0 and yields one entry per channel, so mChannelNum must
				// be below mChannelCount to index the result.
				mConfigColor = NativeProtocolHelper.getConfigColor(mColorData, 0, mChannelCount);
				if(mConfigColor != null){
					CONFIG_COLOR ConfigColor = mConfigColor[mChannelNum];
					COLOR_PARAM Color = ConfigColor.Color[0];
					mBrightness = Color.Brightness;
					mContrast = Color.Contrast;
					mSaturation = Color.Saturation;
					mHue = Color.Hue;
				}
			}
		}
		return ret;
	}
	
	public boolean setBrightness(int value){
		if(mConfigColor == null || mDevice== null)
			return false;
		
		mBrightness = value;
		CONFIG_COLOR ConfigColor = mConfigColor[mChannelNum];
		COLOR_PARAM Color = ConfigColor.Color[0];
		// The int is narrowed to a byte, keeping only its low 8 bits, so 200 would be stored as
		// -56; the device is not contacted until setColorConfig runs.
		Color.Brightness = (byte) mBrightness;
		
		return true;
	}
	
	public boolean setContrast(int value){
		if(mConfigColor == null || mDevice== null)
			return false;
		
		mContrast = value;
		CONFIG_COLOR ConfigColor = mConfigColor[mChannelNum];
		COLOR_PARAM Color = ConfigColor.Color[0];
		Color.Contrast = (byte) mContrast;
		
		return true;
	}
	
	public boolean setSaturation(int value){
		if(mConfigColor == null || mDevice== null)
			return false;
		
		mSaturation = value;
		CONFIG_COLOR ConfigColor = mConfigColor[mChannelNum];
		COLOR_PARAM Color = ConfigColor.Color[0];
		Color.Saturation = (byte) mSaturation;
		
		return true;
	}
	
	public boolean setHue(int value){
		if(mConfigColor == null || mDevice== null)
			return false;
		
		mHue = value;
		CONFIG_COLOR ConfigColor = mConfigColor[mChannelNum];
		COLOR_PARAM Color = ConfigColor.Color[0];
		Color.Hue = (byte) mHue;
		
		return true;
	}
	
	/**
	 * Unlike the single setters, this writes all four values as 50 and sends the result
	 * immediately, returning the outcome of that send.
	 */
	public boolean resert(){
		if(mConfigColor == null||mDevice== null)
			return false;
		
		mBrightness = 50;
		mContrast = 50;
		mSaturation = 50;
		mHue = 50;
		
		CONFIG_COLOR ConfigColor = mConfigColor[mChannelNum];
		COLOR_PARAM Color = ConfigColor.Color[0];
		Color.Brightness 	= (byte) mBrightness;
		Color.Contrast 		= (byte) mContrast;
		Color.Saturation 	= (byte) mSaturation;
		Color.Hue 			= (byte) mHue;
		
		return setColorConfig();
	}
	
	public boolean setColorConfig(){
		boolean ret = false;
		if(mConfigColor != null){
			// A channel number above 16 returns true with no write to the buffer or the device.
			if(mChannelNum > 16){
				ret = true;
			}else{
				// The cache must be folded into mColorData before that buffer is attached as
				// setBuffer, or the device would receive the values as they were last read.
				NativeProtocolHelper.setConfigColor(mColorData, mConfigColor, mChannelNum);
				AV_IN_Config VideoInParam = new AV_IN_Config();
				AV_OUT_Config VideoOutParam = new AV_OUT_Config();
				
				VideoInParam.type = E_ConfigType.SYS_CFG;
				VideoInParam.nNormalCfgType = 126;
				VideoInParam.setBuffer = mColorData;
				
				ret = AVNetSDK.AV_SetDeviceConfig(mDevice, VideoInParam, VideoOutParam);
			}
		}
		return ret;
	}
	
}
