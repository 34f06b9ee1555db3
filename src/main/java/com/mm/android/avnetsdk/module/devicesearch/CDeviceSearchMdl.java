/*
 * Runs LAN device discovery and device modification over multicast. StartSearchLanDevice builds a
 * MulticastClient that reports back to this object and sends a search request. onData reads each
 * packet's text body and routes device-info notices to the search listener, and config-change
 * notices to the operation waiting under that device's MAC. ModifyLanDevice sends one or two
 * requests through the waiting pushMuticastOperate, which blocks until onData signals a reply or
 * the wait runs out. Sends need the client created by StartSearchLanDevice, and
 * StopSearchLanDevice discards it.
 */
package com.mm.android.avnetsdk.module.devicesearch;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_IN_ModifyLanDevice;
import com.mm.android.avnetsdk.param.AV_IN_SearchLanDevice;
import com.mm.android.avnetsdk.param.AV_OUT_ModifyLanDevice;
import com.mm.android.avnetsdk.param.AV_OUT_SearchLanDevice;
import com.mm.android.avnetsdk.param.SearchLanDeviceListener;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceModifyFirstRequest;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceModifyFirstResponse;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceModifySecondRequest;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceModifySecondResponse;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceSearchRequest;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceSearchResponse;
import com.mm.android.tplayer.MulticastClient;
import com.mm.android.tplayer.MulticastListener;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CDeviceSearchMdl extends CFuncMdl implements MulticastListener {
	private SearchLanDeviceListener m_searchLanDevListener = null;
	private MulticastClient m_muticastClient = null;
	/**
	 * Read by onData, so device notices that arrive after StopSearchLanDevice are dropped.
	 */
	private boolean m_isSearching = false;
	private int mSerachId;
	/**
	 * Pending operations keyed by device MAC, filled by the waiting pushMuticastOperate and looked
	 * up by onData; a second operation for the same MAC replaces the first in the map.
	 */
	private Map<String,COperate> m_operators = new ConcurrentHashMap<String, COperate>();

	public CDeviceSearchMdl() {
	}
	
	/**
	 * A null param or listener sets AV_Illegal_Param and returns false. Otherwise the search id is
	 * kept so that it can be handed back with every device found.
	 */
	public synchronized boolean StartSearchLanDevice(AV_IN_SearchLanDevice inParam, AV_OUT_SearchLanDevice outParam){
		if(inParam == null||inParam.searchDeviceListener == null){
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		this.m_isSearching = true;
		
		m_muticastClient = new MulticastClient(inParam.timeout);
		mSerachId = inParam.id;
		m_muticastClient.setListener(this,mSerachId);
		m_searchLanDevListener = inParam.searchDeviceListener;
		MulticastDeviceSearchRequest reqest = new MulticastDeviceSearchRequest();
		COperate op = new COperate(OpType.NULL);
		// No receive PDU is attached, because search replies reach onFindDevice through onData and
		// not through this operation.
		op.setSRPDU(reqest, null);
		pushMuticastOperate(op);
		return true;
	}

	/**
	 * Each step waits nWaitTime*2 on the wait event, so with nWaitTime 3000 a step waits up to
	 * 6000 ms. If the first reply reports success, the call ends there. Otherwise the second
	 * request carries the first reply's encryption, random and realm values, and its result is
	 * returned. A timeout at either step sets AV_NET_WAIT_TIMEOUT.
	 */
	public boolean ModifyLanDevice(AV_IN_ModifyLanDevice inParam,AV_OUT_ModifyLanDevice outParam) {
		MulticastDeviceModifyFirstResponse modifyFirstRep = new MulticastDeviceModifyFirstResponse();
		MulticastDeviceModifyFirstRequest modifyFirstReq = new MulticastDeviceModifyFirstRequest();
		modifyFirstReq.lanDev = inParam.lanDevice;

		COperate op = new COperate(OpType.NULL);
		op.setSRPDU(modifyFirstReq, modifyFirstRep);
		int nRet = pushMuticastOperate(op, CManager.instance().getNetWorkParam().nWaitTime*2,inParam.lanDevice.MAC);
		if (nRet < 0) {
        	CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		if(modifyFirstRep.result){
			return true;
		}
		
		MulticastDeviceModifySecondResponse modifySecondRep = new MulticastDeviceModifySecondResponse();
		MulticastDeviceModifySecondRequest modifySecondReq = new MulticastDeviceModifySecondRequest();
		modifySecondReq.lanDev = inParam.lanDevice;
		modifySecondReq.encryption = modifyFirstRep.encryption;
		modifySecondReq.random = modifyFirstRep.random;
		modifySecondReq.realm = modifyFirstRep.realm;
		COperate op1 = new COperate(OpType.NULL);
		op1.setSRPDU(modifySecondReq, modifySecondRep);
		if( pushMuticastOperate(op1, CManager.instance().getNetWorkParam().nWaitTime*2,inParam.lanDevice.MAC) < 0) {
        	CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		return modifySecondRep.result;
	}

	@Override
	public synchronized int onData(byte[] buffer, int nLen, int offset) {		
		// The buffer's limit is offset+nLen, but the header is read at absolute index 16 and the
		// text at absolute index 32.
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, offset, nLen);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);			
		if(byteBuffer.limit() < 32){
			return -1;
		}
		int extLen = byteBuffer.getInt(16);
		// The little-endian length at byte 16 must fit after the 32-byte header; with a limit of
		// 100, 68 passes and 69 fails.
		if(extLen < 0 || extLen > byteBuffer.limit() - 32){
			return -1;
		}
		String strContent;
		try {
			strContent = new String(buffer, 32, extLen,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return 0;
		}
		if(strContent.contains("client.notifyDevInfo")){
			if(!m_isSearching){
				return -1;
			}
			MulticastDeviceSearchResponse rep = new MulticastDeviceSearchResponse();
			// The response parses the whole buffer again and does not reuse the decoded text.
			if(!rep.Deserialize(buffer)){
				return -1;
			}
			m_searchLanDevListener.onFindDevice(mSerachId,rep.lanDevice);
		}else if(strContent.contains("client.notifyCfgChange")){
			try {
				JSONObject jsonOpt = new JSONObject(strContent);
				// A body without "mac" makes getString throw, which the catch turns into -1.
				String mac = jsonOpt.getString("mac");
				if(mac == null) {
					return -1;
				}
				// The lookup, the reply decoding and the signal happen under one lock, so the
				// entry cannot be removed halfway through.
				synchronized (m_operators)
				{
					if(!m_operators.containsKey(mac)){
						return -1;	
					}
					COperate op = m_operators.get(mac);
					// This fills the response object that ModifyLanDevice reads once its wait
					// ends.
					op.getRecvPDU().Deserialize(buffer);
					synchronized (op.getWaitEvent())
					{
						op.getWaitEvent().setEvent();
						op.getWaitEvent().notify();
					}	
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return -1;
			}
		}else{
			return -1;
		}

		return 0;
	}
	
	public int pushMuticastOperate(COperate operate)
	{
		// Replies come back only to the client of a running search.
		if(m_muticastClient == null)
			return -1;
		m_muticastClient.send(operate.getSendPDU().Serialize());
		return 0;
	}
	
	public int pushMuticastOperate(COperate operate,int nWaitTime,String mac)
	{
		//不需要等待响应消息
		if(nWaitTime==0)
		{
			return (pushMuticastOperate(operate)!=0)?-1:0;
		}
		//需要等待消息,将消息的发送和等待放在一个同步代码中
		synchronized (operate.getWaitEvent())
		{
			// The operation is registered before the send, so an early reply can find it.
			m_operators.put(mac, operate);
			if(pushMuticastOperate(operate)!=0) {
				m_operators.remove(mac);
				return -1;
			}
			try {
				operate.getWaitEvent().wait(nWaitTime);
			} catch (InterruptedException e) {
				// After an interrupt, the outcome is still decided by bSet below.
				e.printStackTrace();
			}
			m_operators.remove(mac);
			//等待已经被设置了，返回0表示操作成功，否则是超时了
			return operate.getWaitEvent().bSet?0:-1;
		}
	}

	/**
	 * After this, pushMuticastOperate returns -1, so ModifyLanDevice fails with
	 * AV_NET_WAIT_TIMEOUT until a new search starts. The method always returns null.
	 */
	public synchronized Object StopSearchLanDevice() {
		this.m_isSearching = false;
		if(m_muticastClient != null) {
			m_muticastClient.setFlag(m_isSearching);
		}
		m_muticastClient = null;
		return null;
	}

	@Override
	public void onSearchFinish(int searchResult) {
		m_searchLanDevListener.onSearchFinish(searchResult);
	}
}
