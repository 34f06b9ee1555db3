/*
 * Searches a logged-in device for recorded files in a time window and turns the results into
 * RecordFileInfo entries. getPlaybackRecordList is the entry point. It stores the query in
 * m_queryRecordParam, which getPlaybackFileList reads while filtering, so that call order must
 * hold. getPlaybackFileList pages through the device with search operations pushed through the
 * CPlayBackFuncMdl passed in. transformDIRINFO2 converts the kept entries into m_lstFileInfo, the
 * list shared by the output parameter and getPlayBackFileList.
 */
package com.mm.android.avnetsdk.module.playback;

import android.util.Log;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.protocolstack.SearchRecordRequest;
import com.mm.android.avnetsdk.protocolstack.SearchRecordResponse;
import com.mm.android.avnetsdk.protocolstack.classstruct.DIRINFO2;
import com.mm.android.avnetsdk.protocolstack.classstruct.RecordEnable;

import java.util.LinkedList;
import java.util.List;

public class CPlayBackByFile
{
	
	/**
	 * Query of the last getPlaybackRecordList call; getPlaybackFileList consults its nRecordType,
	 * so it must be set before that method runs.
	 */
	private AV_IN_QueryRecordInfo m_queryRecordParam;
	/**
	 * Created lazily and then reused: each conversion clears and refills this same list, and this
	 * instance is the one handed out through the output parameter and getPlayBackFileList.
	 */
	private List<RecordFileInfo> m_lstFileInfo;
	
	public CPlayBackByFile()
	{
		m_queryRecordParam = null;
		m_lstFileInfo = null;
	}

	/**
	 * Returns false when the search fails, with the error already recorded by getPlaybackFileList.
	 * Sets AV_NO_Record and returns false when the search succeeds but no entry passes the
	 * filters. Otherwise it fills refOutParam.recordFileList.
	 */
	public boolean getPlaybackRecordList(AV_HANDLE hLoginID,
			AV_IN_QueryRecordInfo refInParam, AV_OUT_QueryRecordInfo refOutParam, 
			CPlayBackFuncMdl playBackMdl)
	{
		m_queryRecordParam = refInParam;
		boolean ret = true;
		List<DIRINFO2> lstResult = getPlaybackFileList(hLoginID, refInParam, refOutParam, playBackMdl);
		if(lstResult == null)
		{
			ret = false;
		}
		else if(lstResult.size() == 0)
		{
			CManager.instance().setLastError(AVNetSDK.AV_NO_Record);
			ret = false;
		}
		else
		{
			transformDIRINFO2(lstResult);
			// Assigns the shared list itself, not a copy, so a later conversion on this object
			// changes what the caller holds.
			refOutParam.recordFileList = m_lstFileInfo;
		}
		return ret;
	}
	
	public List<RecordFileInfo> getPlayBackFileList()
	{
		return m_lstFileInfo;
	}
	
	public List<DIRINFO2> getPlaybackFileList(AV_HANDLE hLoginID,
			AV_IN_QueryRecordInfo refInParam, AV_OUT_QueryRecordInfo refOutParam, 
			CPlayBackFuncMdl playBackMdl)
	{
		CDevice device = (CDevice) hLoginID;
		// Valid channels run from 0 up to and including the device's channelcount, or exactly 255;
		// with channelcount 4, channel 4 passes and channel 5 is rejected.
		if( (refInParam == null) 
				|| (refInParam.stuStartTime == null)
				|| (refInParam.stuEndTime == null)
				|| ( !((refInParam.nChannelID >= 0) && 
						(refInParam.nChannelID <= device.getDevInfo().channelcount)
						|| refInParam.nChannelID == 255) ))
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return null;
		}
		
		boolean bRecordProto = false;
		if (refInParam.nRecordType == 9)//查询所有录像文件，调用新接口时需要先获得设备支持的录像协议类型
		{	
			bRecordProto = SearchRecordProtocol(hLoginID);
		}

		SearchRecordRequest searchReq = null;
		LinkedList<DIRINFO2> lstResult = new LinkedList<DIRINFO2>();
		boolean bFindEnd = false;
		AV_Time timeStart = refInParam.stuStartTime;
		AV_Time timeEnd = refInParam.stuEndTime;
		boolean firstFind = true;
		while(!bFindEnd)
		{
			searchReq = new SearchRecordRequest();
			// Only the first request of a search passes 0 in this setParam slot; every follow-up
			// request passes 1.
			searchReq.setParam(timeStart, timeEnd,
					refInParam.nChannelID,
					refInParam.nRecordType, refInParam.nSubType,
					firstFind?0:1, true, bRecordProto);
			firstFind = false;
			COperate op = new COperate(OpType.REQ_SEARCH_RECORD);
			op.setSendPDU(searchReq);
			op.setRecvPDU(new SearchRecordResponse());
			Log.d("Search", "Begin to search of time from " 
					+ timeStart.toString() 
					+ " to " + timeEnd.toString());
			int nWaitTime = CManager.instance().getNetWorkParam().nWaitTime;
			// Blocks for up to the configured network wait time. Any non-zero result is reported
			// as a timeout and discards everything collected so far, including entries from
			// earlier pages.
			int nErrID = playBackMdl.pushOperate(device, op, nWaitTime);
			if (nErrID != 0)
			{
				CManager.instance().setLastError(
						AVNetSDK.AV_NET_WAIT_TIMEOUT);
				lstResult = null;
				break;
			}
			//搜索成功进行解析,如果当前查询的块的时间值和当前查询时间不在一个范围内，则终止查找
			SearchRecordResponse searchResp = (SearchRecordResponse)op.getRecvPDU();
			DIRINFO2[] resultOfOneSearch = searchResp.m_searchResult;
			int nRecordCount = resultOfOneSearch.length;
			//如果查询回应的时间结构体数量小于16，说明数据一次传输完毕
			//不需要再进行下次查询
			if(nRecordCount < 16)
			{
				bFindEnd = true;
			}
			
			for(int i= 0; i<nRecordCount; i++)
			{
				//下面找到该结构体的结束时间和起始时间
				AV_Time curEndTime = new AV_Time(resultOfOneSearch[i].nEYear,
						resultOfOneSearch[i].nEMonth, resultOfOneSearch[i].nEDay,
						resultOfOneSearch[i].nEHour, resultOfOneSearch[i].nEMin,
						resultOfOneSearch[i].nESec, 0);
				AV_Time curStartTime = new AV_Time(resultOfOneSearch[i].nSYear,
						resultOfOneSearch[i].nSMonth, resultOfOneSearch[i].nSDay,
						resultOfOneSearch[i].nSHour, resultOfOneSearch[i].nSMin,
						resultOfOneSearch[i].nSSec, 0);
				
				// An entry whose end time lies outside the requested window stops the whole
				// search, including pages not yet fetched. An entry inside the window whose end
				// precedes its start is only skipped.
				if( (ProtocolDefine.timeCmp(refInParam.stuEndTime, curEndTime) >= 0) && 
						(ProtocolDefine.timeCmp(refInParam.stuStartTime, curEndTime) <= 0) )
				{
					//如果该文件的结束时间早于开始时间，则抛弃
					if(ProtocolDefine.timeCmp(curEndTime, curStartTime)>=0)
					{
						if(m_queryRecordParam.nRecordType==9)
						{
							//查询所有录像时，只保留nAudioOrVideo为0的录像
							if(resultOfOneSearch[i].nAudioOrVideo==0)
							{
								lstResult.add(resultOfOneSearch[i]);
							}
						}
						else
						{
							lstResult.add(resultOfOneSearch[i]);
						}
					}
					
				}
				else
				{
					bFindEnd = true;
					break;
				}
				
				// Each processed entry moves the next request's start to that entry's end time.
				// After a full page of 16 whose last entry ends at 10:30:00, the next request asks
				// from 10:30:00 to the original end.
				timeStart = curEndTime;	
			}
			
		}
		
		return lstResult;
	}
	
	/**
	 * Caches the answer on the device under dit_recordprotocol_type. -1 means not yet known, a
	 * cached 3 yields true, and any other cached value yields false. If the system-info query
	 * fails nothing is cached, so the next search asks the device again.
	 */
	private boolean SearchRecordProtocol(AV_HANDLE hLoginID)//查询录像协议版本
	{
		boolean bRecordProto =false;
		CDevice device = (CDevice) hLoginID;
		int nSpecial = device.getInfo(Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type);
		if (-1 == nSpecial)
		{

			AV_IN_SysInfo kInParam = new AV_IN_SysInfo();
			AV_OUT_SysInfo kOutParam = new AV_OUT_SysInfo();
			kInParam.nType = 25;
			boolean bGet = AVNetSDK.AV_QuerrySystemInfo(hLoginID, kInParam, kOutParam);
			int nSp = 0;
			if (bGet)
			{
				RecordEnable recordEnable = (RecordEnable) kOutParam.val;
				if (null != recordEnable && recordEnable.isSupportNewA5Query == 1)
				{
					bRecordProto = true;
					nSp = 3;
					device.setInfo(Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type, nSp);
				}
				else
				{
					device.setInfo(Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type, nSp);
				}
			}			
		}
		else
		{
			if (nSpecial == 3)
			{
				bRecordProto = true;
			}
		}
		
		return bRecordProto;
	}
	
	
	/**
	 * Copies each DIRINFO2 field by field. Entries with nAudioOrVideo 0 get RecType 0x04 whatever
	 * the device reported, and the others keep their own RecType.
	 */
	private void transformDIRINFO2(List<DIRINFO2> lstDirinfo2)
	{
		if(m_lstFileInfo == null)
		{
			m_lstFileInfo = new LinkedList<RecordFileInfo>();
		}
		m_lstFileInfo.clear();
		for(DIRINFO2 dirInfo2: lstDirinfo2)
		{
			RecordFileInfo rInfo = new RecordFileInfo();
			rInfo.nCardNo = dirInfo2.nCardNo;
			rInfo.nAudioOrVideo = dirInfo2.nAudioOrVideo;
			rInfo.alarm = dirInfo2.alarm;
			rInfo.nFileSize = dirInfo2.nFileSize;
			rInfo.nStartCluster = dirInfo2.nStartCluster;
			rInfo.nDriveNo = dirInfo2.nDriveNo;
			rInfo.HInt = dirInfo2.HInt;
			rInfo.ImportantRecID = dirInfo2.ImportantRecID;
			if (dirInfo2.nAudioOrVideo == 0)
			{
				rInfo.RecType = 0x04;
			}
			else 
			{
				rInfo.RecType = dirInfo2.RecType;
			}
			
			rInfo.startTime.nYear = dirInfo2.nSYear;
			rInfo.startTime.nMonth = dirInfo2.nSMonth;
			rInfo.startTime.nDay = dirInfo2.nSDay;
			rInfo.startTime.nHour = dirInfo2.nSHour;
			rInfo.startTime.nMinute = dirInfo2.nSMin;
			rInfo.startTime.nSecond = dirInfo2.nSSec;
			
			rInfo.endTime.nYear = dirInfo2.nEYear;
			rInfo.endTime.nMonth = dirInfo2.nEMonth;
			rInfo.endTime.nDay = dirInfo2.nEDay;
			rInfo.endTime.nHour = dirInfo2.nEHour;
			rInfo.endTime.nMinute = dirInfo2.nEMin;
			rInfo.endTime.nSecond = dirInfo2.nESec;
			
			m_lstFileInfo.add(rInfo);
		}
	}
	
	
	
}
