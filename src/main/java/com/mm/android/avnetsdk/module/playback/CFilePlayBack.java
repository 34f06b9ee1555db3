/*
 * Plays a local recording through AVPlaySDK and passes the player's callbacks on to the listener
 * in the play request. playBackByFile opens the file and starts it in the given view, keeping the
 * handle that the other methods pass to AVPlaySDK; stopPlayback closes it and sets it to null.
 * m_playerState records Stop, Playing or Pause as these calls succeed. Each IPlayListener callback
 * is handed on with this object as the source.
 */
package com.mm.android.avnetsdk.module.playback;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.PlayEvent;

import java.io.File;

public class CFilePlayBack implements AV_HANDLE, IPlayListener {
	private AV_IN_PlayBackByFile		m_playbackParam = null;
	private PlayerState m_playerState = PlayerState.Stop;
	private IPlayHandle m_hPlayHandle = null;	

	public CFilePlayBack() {
	}
	
	/**
	 * Both the path and the view are required. If play fails, the file is closed and the handle is
	 * reset, so no open handle stays behind.
	 */
	public boolean playBackByFile(AV_IN_PlayBackByFile refInParam,AV_OUT_PlayBackByFile refOutParam){
		if(null == refInParam || null == refInParam.FilePath || refInParam.playView == null){
			return false;
		}
		m_playbackParam = refInParam;		
		
		m_hPlayHandle = AVPlaySDK.openFile(refInParam.FilePath,false);
		if(null == m_hPlayHandle) {
			return false;
		}
		boolean bRetValue = AVPlaySDK.play(m_hPlayHandle, m_playbackParam.playView, this);
		if(!bRetValue){
			AVPlaySDK.closeFile(m_hPlayHandle);
			m_hPlayHandle = null;
		} else {
			m_playerState = PlayerState.Playing;
		}
				
		return bRetValue;
	}
	/**
	 * The state becomes Pause only after a successful pause; every other outcome, including a
	 * failed pause, records Playing. Only the state update is locked, not the SDK call.
	 */
	public boolean pausePlayback(boolean bPause){
		boolean bRet = AVPlaySDK.pause(m_hPlayHandle, bPause);
		synchronized (this) {
			if(bPause && bRet) {
				m_playerState = PlayerState.Pause;
			} else	{
				m_playerState = PlayerState.Playing;
			}
			
			return bRet;
		}
	}
	
	public boolean snapPicture(String strFileName,int nQuality){
		// The result is ignored, so the snapshot is attempted even if a directory could not be
		// made.
		createFilePath(null, strFileName);
		return AVPlaySDK.snapPicture(m_hPlayHandle, strFileName, nQuality);
		
	}
	
	/**
	 * Makes one directory per call and recurses on the rest of the path; the last part is treated
	 * as a file name. For "/a/b/c.jpg", the leading slash is dropped, "a" and then "a/b" are made,
	 * and the call for "c.jpg" finds no slash and stops. The results of the deeper calls are
	 * ignored.
	 */
	private boolean createFilePath(File file,String filePath){
		int index = filePath.indexOf("/");
		if(index == -1){
			return false;
		}else if(index == 0){
			filePath = filePath.substring(index+1, filePath.length());
			index = filePath.indexOf("/");
		}
		String path = filePath.substring(0, index);
		File fPath;
		if(file == null){
			fPath = new File(path);
		}else{
			fPath = new File(file.getPath() + "/"+ path);
		}
		
		if(!fPath.exists()){
			if(!fPath.mkdir()){
				return false;
			}
		}
		
		if(index < filePath.length()-1 ){
			String exPath = filePath.substring(index+1, filePath.length());
			createFilePath(fPath,exPath);	
		}
		
		return true;
		
	}
	
	public void enableRender(boolean bRender){
		AVPlaySDK.enableRender(m_hPlayHandle, bRender);	
	}
	
	public void enableImageScale(boolean isScale) {
		AVPlaySDK.EnableImageScale(m_hPlayHandle, isScale);
	}
	
	/**
	 * The seek time is converted to seconds and narrowed to int. Resuming afterwards sets the
	 * state to Playing even if playback was paused before the seek.
	 */
	public int seekPlay(AV_IN_Seek refInParam, AV_OUT_Seek pOutParam){
		pausePlayback(true);
		AV_Time seekTime = refInParam.stuPlayPos;
		long time = ProtocolDefine.getSeconds(seekTime);
		boolean bRet = AVPlaySDK.setPlayPos(m_hPlayHandle, (int)time);
		pausePlayback(false);
		
		return (bRet ? 0 : -1);
	}
	
	/**
	 * With the handle set to null afterwards, the guarded methods return false or -1 until the
	 * next playBackByFile.
	 */
	public void stopPlayback(){
		synchronized (this) {
			AVPlaySDK.stop(m_hPlayHandle);
			AVPlaySDK.closeFile(m_hPlayHandle);
			m_hPlayHandle = null;
			m_playerState = PlayerState.Stop;
		}
	}	
	
	public boolean openAudio() {
		boolean bRet = false;
		if(m_hPlayHandle != null) {
			bRet = AVPlaySDK.openAudio(m_hPlayHandle);
		}
		return bRet;
	}
	public boolean closeAudio() {
		boolean bRet = false;
		if(m_hPlayHandle != null) {
			bRet = AVPlaySDK.closeAudio(m_hPlayHandle);
		}
		return bRet;
	}
	
	public boolean setPlaySpeed(int nMultiSpeed){
		if(m_hPlayHandle == null) {
			return false;
		}
		return AVPlaySDK.setPlaySpeed(m_hPlayHandle, nMultiSpeed);
	}
	
	public int getPlaySpeed() {
		if(m_hPlayHandle == null) {
			return -1;
		}
		return AVPlaySDK.getPlaySpeed(m_hPlayHandle);
	}
	
	public void setPlayOneFrameMode(boolean byFrame){
		// These checks need m_playbackParam, which only playBackByFile sets, even when the open
		// fails.
		if(m_playbackParam.playView != null) {
			AVPlaySDK.setPlayOneFrameMode(m_hPlayHandle, byFrame);
		}
	}

	public void playOneFrame(){
		if(m_playbackParam.playView != null) {
			AVPlaySDK.playOneFrame(m_hPlayHandle);
		}
	}
	
	
	public int onSolutionChanged(IPlayHandle hPlayHandle, int nWidth, int nHeight)
	{				
		if(m_playbackParam != null && m_playbackParam.playerEventListener != null) {
			m_playbackParam.playerEventListener.onResolutionChange(this, nWidth, nHeight);
		}

		return 0;
	}
	/**
	 * A start time of 0 means nothing is reported. When the current time reaches the end time,
	 * playBackFinish follows the position report. The listener's return value is passed back, or 0
	 * if nothing is reported.
	 */
	public int onPlayPosition(IPlayHandle hPlayHandle, int nStartTime, int nEndTime, int nCurTime) {
		int nRet = 0;
		if(nStartTime != 0) {
			AV_Time startTime = ProtocolDefine.getAV_Time(nStartTime);
			AV_Time curTime = ProtocolDefine.getAV_Time(nCurTime);
			AV_Time endTime = ProtocolDefine.getAV_Time(nEndTime);

			AV_PlayPosInfo		playPos = new AV_PlayPosInfo();
			playPos.startTime = startTime;
			playPos.curTime = curTime;
			playPos.endTime = endTime;
			
			if(m_playbackParam.playerEventListener != null) {
				nRet = m_playbackParam.playerEventListener.onPlayPos(this, playPos, null);
				if(nCurTime == nEndTime) {
					m_playbackParam.playerEventListener.playBackFinish(this);
				}
			}
		}
		
		return nRet;
	}

	public int onLostFrame(IPlayHandle hPlayHandle){
		if(m_playbackParam != null && m_playbackParam.playerEventListener != null) {
			m_playbackParam.playerEventListener.onFrameLost(this);
		}

		return 0;
	}	
	public int onNotSupportStream(IPlayHandle hPlayHandle) {
		if(m_playbackParam != null && m_playbackParam.playerEventListener != null) {
			m_playbackParam.playerEventListener.onNotSupportedEncode(this);
		}

		return 0;
	}
	
	/**
	 * Records to inPara.filePath through the open handle, and returns false when no file is open.
	 */
	public boolean startRecord(AV_IN_StartRecord inPara) {
		if(m_hPlayHandle == null) {
			return false;
		}
		return AVPlaySDK.startRecord(m_hPlayHandle, inPara.filePath);
	}
	
	public void stopRecord() {
		if(m_hPlayHandle != null) {
			AVPlaySDK.stopRecord(m_hPlayHandle);
		}
	}
	
	@Override
	public int onPlayStatus(PlayEvent playEvent)
	{
		if(m_playbackParam != null && m_playbackParam.playerEventListener != null) {
			m_playbackParam.playerEventListener.onPlayEvent(this, playEvent);
		}
		
		return 0;
	}
}
