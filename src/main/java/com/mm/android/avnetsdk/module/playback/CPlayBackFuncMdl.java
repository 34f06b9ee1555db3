/*
 * Exposes playback operations on the handles this module hands out and routes each call to the
 * object behind the handle. AV_PlayBackByTime returns a CPlayBack and AV_PlayBackByFile a
 * CFilePlayBack as the handle. Later calls pick the implementation with instanceof checks, so only
 * handles of those two types reach any playback object. A null handle sets AV_Illegal_Param as the
 * last error, while a handle of another type gets false, -1 or no action with no error set.
 * Record-list queries build a fresh CPlayBackByFile and pass this module in, so their search
 * requests go through its pushOperate.
 */
package com.mm.android.avnetsdk.module.playback;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Pause;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_Pause;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_OUT_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_StartRecord;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

import java.io.File;
import java.util.List;

public class CPlayBackFuncMdl extends CFuncMdl 
{
	/**
	 * Only CPlayBack handles carry a file list; a CFilePlayBack handle is rejected as an illegal
	 * parameter, just like a null one.
	 */
	public List<RecordFileInfo> AV_GetPlayBackFileList(AV_HANDLE hPlayBackHandle)
	{
		if(hPlayBackHandle == null || !(hPlayBackHandle instanceof CPlayBack))
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return null;
		}
		
		CPlayBack playBack = (CPlayBack) hPlayBackHandle;
		
		return playBack.getPlayBackFileList();
	}
	
	/**
	 * The returned handle is the CPlayBack object itself. When playBackByTime fails the object is
	 * dropped and null is returned, with no error set here.
	 */
	public AV_HANDLE AV_PlayBackByTime(AV_HANDLE hLoginID,
			AV_IN_PlayBackByTime refInParam, AV_OUT_PlayBackByTime refOutParam)
	{
		CPlayBack playBack = new CPlayBack();
		boolean bRet = playBack.playBackByTime(hLoginID, refInParam, refOutParam, this);
		return bRet?playBack:null; 
	}
	
	/**
	 * Needs no login handle; returns the CFilePlayBack as the handle, or null when playBackByFile
	 * fails.
	 */
	public AV_HANDLE AV_PlayBackByFile(AV_IN_PlayBackByFile refInParam, 
			AV_OUT_PlayBackByFile refOutParam)
	{
		CFilePlayBack playBack = new CFilePlayBack();
		boolean bRet =  playBack.playBackByFile(refInParam, refOutParam);
		return bRet?playBack:null;
	}
	
	/**
	 * A new CPlayBackByFile per call means no result list is kept between queries; on success
	 * refOutParam.recordFileList refers to that object's list.
	 */
	public boolean AV_GetPlayBackRecordList(AV_HANDLE hLoginID,
			AV_IN_QueryRecordInfo refInParam, AV_OUT_QueryRecordInfo refOutParam)
	{
		boolean ret = true;
		if(hLoginID == null)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			ret = false;
		}
		else
		{
			CPlayBackByFile playBack = new CPlayBackByFile();
			ret = playBack.getPlaybackRecordList(hLoginID, refInParam, refOutParam, this);
		}
		
		return ret;
	}
	
	/**
	 * Only the bPause flag of refInParam is passed on to the playback object.
	 */
	public boolean AV_PausePlayBack(AV_HANDLE hPlayBackHandle,
			AV_IN_Pause refInParam, AV_OUT_Pause refpOutParam)
	{
		boolean ret = true;
		if(hPlayBackHandle == null)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			ret = false;
		}
		else if (hPlayBackHandle instanceof CPlayBack)
		{
			CPlayBack playBack = (CPlayBack)hPlayBackHandle;
			ret = playBack.pausePlayback(refInParam.bPause);
		}
		else if (hPlayBackHandle instanceof CFilePlayBack)
		{
			CFilePlayBack playBack = (CFilePlayBack)hPlayBackHandle;
			ret = playBack.pausePlayback(refInParam.bPause);
		}
		else
		{
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * With no return value, an unknown handle type is ignored silently; a null handle only sets
	 * the last error.
	 */
	public void AV_StopPlayBack(AV_HANDLE hPlayBackHandle)
	{
		
		if(hPlayBackHandle == null)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else if (hPlayBackHandle instanceof CPlayBack)
		{
			CPlayBack playBack = (CPlayBack)hPlayBackHandle;
			playBack.stopPlayback();
		}
		else if (hPlayBackHandle instanceof CFilePlayBack)
		{
			CFilePlayBack playBack = (CFilePlayBack)hPlayBackHandle;
			playBack.stopPlayback();
		}
	}
	
	/**
	 * -1 signals failure both for a null handle and for an unknown handle type; only the null case
	 * sets the last error.
	 */
	public int AV_SeekPlayBack(AV_HANDLE hPlayBackHandle, AV_IN_Seek refInParam, AV_OUT_Seek pOutParam)
	{
		int ret = -1;
		if(hPlayBackHandle == null)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			ret = -1;
		}
		else if (hPlayBackHandle instanceof CPlayBack)
		{
			CPlayBack playBack = (CPlayBack)hPlayBackHandle;
			ret = playBack.seekPlay(refInParam, pOutParam);
		}
		else if (hPlayBackHandle instanceof CFilePlayBack)
		{
			CFilePlayBack playBack = (CFilePlayBack)hPlayBackHandle;
			ret = playBack.seekPlay(refInParam, pOutParam);
		}
		else
		{
			ret = -1;
		}
		
		return ret;
		
		
	}

	/**
	 * There is no explicit null branch here. Null fails both instanceof checks, so the method
	 * returns false without setting an error.
	 */
	public boolean startRecord(AV_HANDLE handle, AV_IN_StartRecord inPara,
			AV_OUT_StartRecord outPara) {
		boolean ret = false;
		if(handle instanceof CPlayBack)
		{
			CPlayBack playBack = (CPlayBack)handle;
			ret = playBack.startRecord(inPara);
		}
		else if(handle instanceof CFilePlayBack)
		{
			CFilePlayBack playBack = (CFilePlayBack)handle;
			ret = playBack.startRecord(inPara);
		}
		return ret;
	}
	
	/**
	 * Downloading is offered only on CPlayBack handles; a CFilePlayBack handle returns false.
	 */
	public boolean AV_StartDownloadFile(AV_HANDLE hPlayBackHandle, RecordFileInfo recordFileInfo)
	{
		boolean ret = true;
		if(hPlayBackHandle == null)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			ret = false;
		}
		else if (hPlayBackHandle instanceof CPlayBack)
		{
			CPlayBack playBack = (CPlayBack)hPlayBackHandle;
			ret = playBack.startDownloadFile(recordFileInfo);
		}
		else
		{
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Same restriction as starting a download: only a CPlayBack handle can stop one.
	 */
	public boolean AV_StopDownloadFile(AV_HANDLE hPlayBackHandle)
	{
		boolean ret = true;
		if(hPlayBackHandle == null)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			ret = false;
		}
		else if (hPlayBackHandle instanceof CPlayBack)
		{
			CPlayBack playBack = (CPlayBack)hPlayBackHandle;
			ret = playBack.stopDownloadFile();
		}
		else
		{
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * A null handle only sets the last error; handles of other types are ignored.
	 */
	public void AV_SetPlayOneFrameMode(AV_HANDLE hPlayBackHandle, boolean byFrame)
	{
		if(hPlayBackHandle == null)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else if (hPlayBackHandle instanceof CPlayBack)
		{
			CPlayBack playBack = (CPlayBack)hPlayBackHandle;
			playBack.setPlayOneFrameMode(byFrame);
		}
		else if (hPlayBackHandle instanceof CFilePlayBack)
		{
			CFilePlayBack playBack = (CFilePlayBack)hPlayBackHandle;
			playBack.setPlayOneFrameMode(byFrame);
		}
	}
	
	public void AV_PlayOneFrame(AV_HANDLE hPlayBackHandle)
	{
		if(hPlayBackHandle == null)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else if (hPlayBackHandle instanceof CPlayBack)
		{
			CPlayBack playBack = (CPlayBack)hPlayBackHandle;
			playBack.playOneFrame();
		}
		else if (hPlayBackHandle instanceof CFilePlayBack)
		{
			CFilePlayBack playBack = (CFilePlayBack)hPlayBackHandle;
			playBack.playOneFrame();
		}
	}
	
	public boolean AV_SetPlaySpeed(AV_HANDLE hPlayBackHandle, int nMultiSpeed)
	{
		boolean ret = true;
		if(hPlayBackHandle == null)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			ret = false;
		}
		else if (hPlayBackHandle instanceof CPlayBack)
		{
			CPlayBack playBack = (CPlayBack)hPlayBackHandle;
			ret = playBack.setPlaySpeed(nMultiSpeed);
		}
		else if (hPlayBackHandle instanceof CFilePlayBack)
		{
			CFilePlayBack playBack = (CFilePlayBack)hPlayBackHandle;
			ret = playBack.setPlaySpeed(nMultiSpeed);
		}
		else
		{
			ret = false;
		}
		
		return ret;		
	}
	
	/**
	 * Returns -1 for a null or unknown handle, otherwise the speed reported by the playback
	 * object.
	 */
	public int AV_getPlaySpeed(AV_HANDLE hPlayBackHandle)
	{
		int ret = -1;
		if(hPlayBackHandle == null)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			ret = -1;
		}
		else if (hPlayBackHandle instanceof CPlayBack)
		{
			CPlayBack playBack = (CPlayBack)hPlayBackHandle;
			ret = playBack.getPlaySpeed();
		}
		else if (hPlayBackHandle instanceof CFilePlayBack)
		{
			CFilePlayBack playBack = (CFilePlayBack)hPlayBackHandle;
			ret = playBack.getPlaySpeed();
		}
		else
		{
			ret = -1;
		}
		
		return ret;
	}
	
	public boolean stopRecord(AV_HANDLE hHandle)
	{
		if(hHandle == null)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else if (hHandle instanceof CPlayBack)
		{
			CPlayBack playBack = (CPlayBack)hHandle;
			playBack.stopRecord();
		}
		else if (hHandle instanceof CFilePlayBack)
		{
			CFilePlayBack playBack = (CFilePlayBack)hHandle;
			playBack.stopRecord();
		}
		
		
		return false;
	}
	
	/**
	 * Returns false for a null or unknown handle; otherwise returns the playback object's own
	 * result.
	 */
	public boolean snapPicture(AV_HANDLE hHandle, String strFileName, int nQuality)
	{
		boolean ret = false;
		if(hHandle == null)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			ret = false;
		}
		else if (hHandle instanceof CPlayBack)
		{
			CPlayBack playBack = (CPlayBack)hHandle;
			ret = playBack.snapPicture(strFileName, nQuality);
		}
		else if (hHandle instanceof CFilePlayBack)
		{
			CFilePlayBack playBack = (CFilePlayBack)hHandle;
			ret = playBack.snapPicture(strFileName, nQuality);
		}
		
		return ret;
	}
	
	public void enableImageScale(AV_HANDLE hHandle, boolean isScale)
	{
		if(hHandle == null)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else if (hHandle instanceof CPlayBack)
		{
			CPlayBack playBack = (CPlayBack)hHandle;
			playBack.enableImageScale(isScale);
		}
		else if (hHandle instanceof CFilePlayBack)
		{
			CFilePlayBack playBack = (CFilePlayBack)hHandle;
			playBack.enableImageScale(isScale);
		}
	}
	
	/**
	 * Like enableImageScale, a null handle only sets the last error and other handle types are
	 * ignored.
	 */
	public void enableRender(AV_HANDLE hHandle, boolean bRender)
	{
		if(hHandle == null)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else if (hHandle instanceof CPlayBack)
		{
			CPlayBack playBack = (CPlayBack)hHandle;
			playBack.enableRender(bRender);
		}
		else if (hHandle instanceof CFilePlayBack)
		{
			CFilePlayBack playBack = (CFilePlayBack)hHandle;
			playBack.enableRender(bRender);
		}
	}
	
	/**
	 * Checks a local file without any handle. A null or missing path is not playable; otherwise a
	 * temporary native player reads two time values from the file.
	 */
	public boolean AV_isFilePlayAble(String fullFilePath)
	{
		boolean isAble = true;
		if(fullFilePath == null)
		{
			isAble = false;
		}
		else
		{
			File file = new File(fullFilePath);
			if(!file.exists())
			{
				isAble =  false;
			}
			else
			{
				long lPlayer = DHPlayer.createPlayer(1, 200, false);
				int[] fileTimes = new int[2];
				boolean bRet = DHPlayer.getFileInfo(lPlayer, fullFilePath, fileTimes);
				// The player is destroyed before the result is examined, so it is released whether
				// or not getFileInfo succeeded.
				DHPlayer.destroyPlayer(lPlayer);
				if(!bRet)
				{
					isAble = false;
				}
				else
				{
					// The file counts as playable only when the two values differ by at most 60*60
					// = 3600. For 1000 and 4700 the gap is 3700, so the file is rejected; Math.abs
					// makes the order of the two values irrelevant.
					int leftTime = Math.abs(fileTimes[0]-fileTimes[1]);
					isAble = (leftTime <= 60*60);
				}
			}
		}
		
		return isAble;
	}
	
}
