/*
 * Switches on one detection or alarm feature on a device by reading its named config, setting
 * enable on one table entry and writing the whole config back under the same name and channel.
 * Each method returns false when the read fails and otherwise the result of the write. Motion and
 * blind detection work on the given video channel and enable table 0; the external alarm reads
 * channel -1 and enables the entry at alarmIndex.
 */
package com.mm.android.direct.MMSLite;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;

public class ConfigUtility {
	public static boolean enableVideoMotion(AV_HANDLE h, int chann) {
		AV_IN_NewConfigEx getCfgInParam = new AV_IN_NewConfigEx();
        getCfgInParam.strCfgName = "MotionDetect";
        getCfgInParam.nChannelID = chann;
        
        AV_OUT_NewConfigEx getCfgOutParam = new AV_OUT_NewConfigEx();
        
		boolean bRet = AVNetSDK.AV_GetNewDeviceConfigEx(h, getCfgInParam, getCfgOutParam);
		if (!bRet) {
			return false;
		}
		
		MotionDetect motionDetect = (MotionDetect) getCfgOutParam.retBuffer;
		// A missing config or an empty or missing table list leaves nothing to enable, so the
		// method returns false without writing.
		if (motionDetect == null || motionDetect.tables == null || motionDetect.tables.length == 0)	{
			return false;
		}
		
		motionDetect.tables[0].enable = true;
		
		AV_IN_NewConfigEx setCfgInParam = new AV_IN_NewConfigEx();
		AV_OUT_NewConfigEx setCfgOutParam = new AV_OUT_NewConfigEx();
		
		setCfgInParam.strCfgName = "MotionDetect";
		setCfgInParam.nChannelID = chann;
		// The same object that was read is sent back, so every other setting it holds returns to
		// the device unchanged.
		setCfgInParam.setBuffer = motionDetect;
		
		bRet = AVNetSDK.AV_SetNewDeviceConfigEx(h, setCfgInParam, setCfgOutParam);
		
		return bRet;
	}
	public static boolean enableVideoBlind(AV_HANDLE h, int chann) {
		AV_IN_NewConfigEx getCfgInParam = new AV_IN_NewConfigEx();
		AV_OUT_NewConfigEx getCfgOutParam = new AV_OUT_NewConfigEx();
		getCfgInParam.nChannelID = chann;
		getCfgInParam.strCfgName = "BlindDetect";
		boolean bRet = AVNetSDK.AV_GetNewDeviceConfigEx(h, getCfgInParam, getCfgOutParam);
		if (!bRet) {
			return false;
		} else {
			BlindDetect blindCfg = (BlindDetect) getCfgOutParam.retBuffer;
			if (blindCfg == null || blindCfg.tables == null || blindCfg.tables.length == 0)	{
				return false;
			}
			
			blindCfg.tables[0].enable = true;
			
			AV_IN_NewConfigEx setCfgInParam = new AV_IN_NewConfigEx();
			AV_OUT_NewConfigEx setCfgOutParam = new AV_OUT_NewConfigEx();
			setCfgInParam.strCfgName = "BlindDetect";
			setCfgInParam.nChannelID = chann;
			setCfgInParam.setBuffer = blindCfg;
			bRet = AVNetSDK.AV_SetNewDeviceConfigEx(h, setCfgInParam, setCfgOutParam);
		}
		return bRet;
	}
	
	public static boolean enableExternalAlarm(AV_HANDLE h, int alarmIndex) {
		AV_OUT_NewConfigEx getCfgOutParam = new AV_OUT_NewConfigEx();
		AV_IN_NewConfigEx getCfgInParam = new AV_IN_NewConfigEx();
		getCfgInParam.nChannelID = -1;	// External alarm config is read for channel -1
		getCfgInParam.strCfgName = "Alarm";
		boolean ret = AVNetSDK.AV_GetNewDeviceConfigEx(h, getCfgInParam, getCfgOutParam);
		if (!ret) {
			return false;
		} else {		
			Alarm alarmCfg = (Alarm) getCfgOutParam.retBuffer;
			// alarmIndex selects the alarm input entry in the table read for channel -1, so it
			// must be within that table's length.
			alarmCfg.tables[alarmIndex].enable = true;
			
			AV_OUT_NewConfigEx setCfgOutParam = new AV_OUT_NewConfigEx();
			AV_IN_NewConfigEx setCfgInParam = new AV_IN_NewConfigEx();
			// The write uses the same name and channel -1 as the read so the edited table lands on
			// the same config.
			setCfgInParam.nChannelID = -1;
			setCfgInParam.strCfgName = "Alarm";
			setCfgInParam.setBuffer = alarmCfg;
			ret = AVNetSDK.AV_SetNewDeviceConfigEx(h, setCfgInParam, setCfgOutParam);
		}

		return ret;
	}

}
