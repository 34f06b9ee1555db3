package com.mm.android.avnetsdk.module.playback;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_OUT_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.param.PlayerEventListener;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.protocolstack.json.JsonRequest;
import com.mm.android.avnetsdk.protocolstack.json.JsonResponse;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.tplayer.ITPListener;
import com.mm.android.tplayer.TPObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays a device's records over a time range: searches the range, plays the media frames the
 * device streams on a sub-connection (playback.start) through an AVPlaySDK stream player, and
 * downloads a record over a second sub-connection. Each stream gets its own sub-connection and
 * connect ID, so a seek reopens the stream and frames of the old one are dropped by their ID.
 */
public class CPlayBack implements AV_HANDLE, ITPListener, IPlayListener {
	/** Connect IDs of playback sub-connections, above the channel IDs used at login. */
	private static final AtomicInteger s_nextConnectID = new AtomicInteger(1000);

	private CDevice m_device = null;
	private CPlayBackFuncMdl m_playBackMdl = null;
	private AV_IN_PlayBackByTime m_playbackParam = null;
	private CPlayBackByFile m_playBackByFile = new CPlayBackByFile();
	private PlayerState m_playerState = PlayerState.Stop;
	private IPlayHandle m_hPlayHandle = null;
	/** Guards the two connect IDs, the download file and the handle against onData. */
	private final Object m_streamLock = new Object();
	private int m_nPlayConnectID = -1;
	private int m_nDownloadConnectID = -1;
	private OutputStream m_downloadFile = null;

	public CPlayBack() {
	}

	public boolean playBackByTime(AV_HANDLE hLoginID, AV_IN_PlayBackByTime refInParam,
			AV_OUT_PlayBackByTime refOutParam, CPlayBackFuncMdl playBackMdl) {
		if (hLoginID == null || refInParam == null || refInParam.playView == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		m_device = (CDevice) hLoginID;
		m_playBackMdl = playBackMdl;
		m_playbackParam = refInParam;

		AV_IN_QueryRecordInfo query = new AV_IN_QueryRecordInfo();
		query.stuStartTime = refInParam.stuStartTime;
		query.stuEndTime = refInParam.stuEndTime;
		query.nChannelID = refInParam.nChannelID;
		query.nRecordType = refInParam.nRecordType;
		if (!m_playBackByFile.getPlaybackRecordList(hLoginID, query, new AV_OUT_QueryRecordInfo(), playBackMdl)) {
			return false;
		}

		m_hPlayHandle = AVPlaySDK.openStream();
		if (m_hPlayHandle == null) {
			return false;
		}
		if (!AVPlaySDK.play(m_hPlayHandle, refInParam.playView, this)
				|| !startStream(ProtocolDefine.getSeconds(refInParam.stuStartTime))) {
			stopPlayback();
			return false;
		}
		m_playerState = PlayerState.Playing;
		return true;
	}

	/**
	 * The records found for the range, or null before a search found any.
	 */
	public List<RecordFileInfo> getPlayBackFileList() {
		return m_playBackByFile.getPlayBackFileList();
	}

	/**
	 * Opens a sub-connection with a new connect ID and this as its listener; -1 on failure.
	 */
	private int openSubConnect() {
		int nConnectID = s_nextConnectID.getAndIncrement();
		Afk_connect_param_t connectParam = new Afk_connect_param_t();
		connectParam.strSevIp = m_device.getDevIp();
		connectParam.nSevPort = m_device.getDevPort();
		connectParam.nChannel = m_playbackParam.nChannelID;
		boolean bRet = CManager.instance().getDeviceMdl().createOneSubConnect(m_device, connectParam,
				nConnectID, true, this);
		return bRet ? nConnectID : -1;
	}

	/**
	 * True when the device accepted the call.
	 */
	private boolean call(JsonRequest req) {
		JsonResponse rep = m_playBackMdl.call(m_device, req);
		if (rep == null) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		return rep.code == 0;
	}

	private boolean startDeviceStream(int nConnectID, int nChannel, long lStart, long lEnd) {
		return call(new JsonRequest("playback.start").put("channel", nChannel)
				.put("start", lStart).put("end", lEnd).put("connectID", nConnectID));
	}

	/**
	 * Streams the range from lStart to its end into the player over a new sub-connection.
	 */
	private boolean startStream(long lStart) {
		int nConnectID = openSubConnect();
		if (nConnectID < 0) {
			return false;
		}
		synchronized (m_streamLock) {
			m_nPlayConnectID = nConnectID;
		}
		return startDeviceStream(nConnectID, m_playbackParam.nChannelID, lStart,
				ProtocolDefine.getSeconds(m_playbackParam.stuEndTime));
	}

	/**
	 * Stops the device's stream and closes its sub-connection.
	 */
	private void stopStream(int nConnectID) {
		if (nConnectID >= 0) {
			call(new JsonRequest("playback.stop").put("connectID", nConnectID));
			m_device.removeSubTcpSocket(nConnectID);
		}
	}

	public boolean pausePlayback(boolean bPause) {
		boolean bRet = AVPlaySDK.pause(m_hPlayHandle, bPause);
		if (bRet) {
			call(new JsonRequest("playback.pause").put("connectID", m_nPlayConnectID).put("pause", bPause));
		}
		m_playerState = (bPause && bRet) ? PlayerState.Pause : PlayerState.Playing;
		return bRet;
	}

	/**
	 * The player drops what it holds and the device streams again from the new time; 0 on
	 * success, -1 otherwise.
	 */
	public int seekPlay(AV_IN_Seek refInParam, AV_OUT_Seek pOutParam) {
		if (m_hPlayHandle == null || refInParam == null || refInParam.stuPlayPos == null) {
			return -1;
		}
		long lTime = ProtocolDefine.getSeconds(refInParam.stuPlayPos);
		AVPlaySDK.pause(m_hPlayHandle, true);
		int nOldID;
		synchronized (m_streamLock) {
			nOldID = m_nPlayConnectID;
			m_nPlayConnectID = -1;
			AVPlaySDK.setPlayPos(m_hPlayHandle, (int) lTime);
		}
		stopStream(nOldID);
		boolean bRet = startStream(lTime);
		AVPlaySDK.pause(m_hPlayHandle, m_playerState == PlayerState.Pause);
		return bRet ? 0 : -1;
	}

	public void stopPlayback() {
		int nConnectID;
		IPlayHandle hPlayHandle;
		synchronized (m_streamLock) {
			nConnectID = m_nPlayConnectID;
			hPlayHandle = m_hPlayHandle;
			m_nPlayConnectID = -1;
			m_hPlayHandle = null;
		}
		stopStream(nConnectID);
		if (hPlayHandle != null) {
			AVPlaySDK.stop(hPlayHandle);
			AVPlaySDK.closeFile(hPlayHandle);
		}
		m_playerState = PlayerState.Stop;
	}

	/**
	 * Writes the record's frames (its own channel and times), as received, to strDownloadPath;
	 * onPlayEvent(DOWNLOAD_END) reports the end.
	 */
	public boolean startDownloadFile(RecordFileInfo recordFileInfo) {
		if (recordFileInfo == null || m_playbackParam.strDownloadPath == null || m_nDownloadConnectID >= 0) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		OutputStream out;
		try {
			File file = new File(m_playbackParam.strDownloadPath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
		} catch (IOException e) {
			return false;
		}
		int nConnectID = openSubConnect();
		synchronized (m_streamLock) {
			m_downloadFile = out;
			m_nDownloadConnectID = nConnectID;
		}
		if (nConnectID < 0 || !startDeviceStream(nConnectID, recordFileInfo.nCardNo,
				ProtocolDefine.getSeconds(recordFileInfo.startTime), ProtocolDefine.getSeconds(recordFileInfo.endTime))) {
			stopDownloadFile();
			return false;
		}
		return true;
	}

	public boolean stopDownloadFile() {
		int nConnectID;
		OutputStream out;
		synchronized (m_streamLock) {
			nConnectID = m_nDownloadConnectID;
			out = m_downloadFile;
			m_nDownloadConnectID = -1;
			m_downloadFile = null;
		}
		if (out == null) {
			return false;
		}
		stopStream(nConnectID);
		closeQuietly(out);
		return true;
	}

	private static void closeQuietly(OutputStream out) {
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A media packet (command 3) of the playing stream goes to the player; one of the download
	 * is written to the file until its end-of-stream frame. Packets of closed streams are dropped.
	 */
	@Override
	public int onData(TPObject src, byte[] packet) {
		if (packet[0] != 3) {
			return -1;
		}
		ByteBuffer header = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
		int nConnectID = header.getInt(20);
		int nLength = header.getInt(16);
		OutputStream finished = null;
		synchronized (m_streamLock) {
			if (nConnectID == m_nPlayConnectID && m_hPlayHandle != null) {
				AVPlaySDK.inputData(m_hPlayHandle, packet, 32, nLength);
			} else if (nConnectID == m_nDownloadConnectID && m_downloadFile != null) {
				if (nLength > 4 && (packet[32 + 4] & 0xff) == 0xff) {
					finished = m_downloadFile;
					m_downloadFile = null;
					m_nDownloadConnectID = -1;
				} else {
					try {
						m_downloadFile.write(packet, 32, nLength);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (finished != null) {
			closeQuietly(finished);
			m_device.removeSubTcpSocket(nConnectID);
			PlayerEventListener listener = m_playbackParam.playerEventListener;
			if (listener != null) {
				listener.onPlayEvent(this, PlayEvent.DOWNLOAD_END);
			}
		}
		return 0;
	}

	/**
	 * Sub-connections run without disconnect detection, so this is not called for them.
	 */
	@Override
	public void onDisconnect(TPObject src) {
	}

	public boolean snapPicture(String strFileName, int nQuality) {
		File parent = new File(strFileName).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		return AVPlaySDK.snapPicture(m_hPlayHandle, strFileName, nQuality);
	}

	public boolean startRecord(AV_IN_StartRecord inPara) {
		if (m_hPlayHandle == null) {
			return false;
		}
		return AVPlaySDK.startRecord(m_hPlayHandle, inPara.filePath);
	}

	public void stopRecord() {
		if (m_hPlayHandle != null) {
			AVPlaySDK.stopRecord(m_hPlayHandle);
		}
	}

	public void setPlayOneFrameMode(boolean byFrame) {
		AVPlaySDK.setPlayOneFrameMode(m_hPlayHandle, byFrame);
	}

	public void playOneFrame() {
		AVPlaySDK.playOneFrame(m_hPlayHandle);
	}

	public boolean setPlaySpeed(int nMultiSpeed) {
		return m_hPlayHandle != null && AVPlaySDK.setPlaySpeed(m_hPlayHandle, nMultiSpeed);
	}

	public int getPlaySpeed() {
		return m_hPlayHandle == null ? -1 : AVPlaySDK.getPlaySpeed(m_hPlayHandle);
	}

	public void enableRender(boolean bRender) {
		AVPlaySDK.enableRender(m_hPlayHandle, bRender);
	}

	public void enableImageScale(boolean isScale) {
		AVPlaySDK.EnableImageScale(m_hPlayHandle, isScale);
	}

	@Override
	public int onSolutionChanged(IPlayHandle hPlayHandle, int nWidth, int nHeight) {
		if (m_playbackParam.playerEventListener != null) {
			m_playbackParam.playerEventListener.onResolutionChange(this, nWidth, nHeight);
		}
		return 0;
	}

	/**
	 * The position is given against the searched range, with the record that holds the current
	 * time (null if none does).
	 */
	@Override
	public int onPlayPosition(IPlayHandle hPlayHandle, int nStartTime, int nEndTime, int nCurTime) {
		PlayerEventListener listener = m_playbackParam.playerEventListener;
		if (listener == null) {
			return 0;
		}
		AV_PlayPosInfo playPos = new AV_PlayPosInfo();
		playPos.startTime = m_playbackParam.stuStartTime;
		playPos.endTime = m_playbackParam.stuEndTime;
		playPos.curTime = ProtocolDefine.getAV_Time(nCurTime);
		RecordFileInfo curFile = null;
		List<RecordFileInfo> files = getPlayBackFileList();
		if (files != null) {
			for (RecordFileInfo file : files) {
				if (ProtocolDefine.timeCmp(file.startTime, playPos.curTime) <= 0
						&& ProtocolDefine.timeCmp(file.endTime, playPos.curTime) >= 0) {
					curFile = file;
					break;
				}
			}
		}
		return listener.onPlayPos(this, playPos, curFile);
	}

	@Override
	public int onLostFrame(IPlayHandle hPlayHandle) {
		if (m_playbackParam.playerEventListener != null) {
			m_playbackParam.playerEventListener.onFrameLost(this);
		}
		return 0;
	}

	@Override
	public int onNotSupportStream(IPlayHandle hPlayHandle) {
		if (m_playbackParam.playerEventListener != null) {
			m_playbackParam.playerEventListener.onNotSupportedEncode(this);
		}
		return 0;
	}

	/**
	 * The end of the stream finishes the playback.
	 */
	@Override
	public int onPlayStatus(PlayEvent playEvent) {
		PlayerEventListener listener = m_playbackParam.playerEventListener;
		if (listener != null) {
			if (playEvent == PlayEvent.PLAY_END) {
				listener.playBackFinish(this);
			}
			listener.onPlayEvent(this, playEvent);
		}
		return 0;
	}
}
