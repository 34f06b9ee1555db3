/*
 * Logs in to network video devices, keeps the set of logged-in devices, and logs them out. login
 * first resolves how to reach the device: a serial number through a P2P proxy tunnel on localhost,
 * or a domain name to a port. It then opens the main socket and sends the login request, retrying
 * with an MD5 digest if the device asks for one. Next it collects device capabilities, opens
 * sub-connections for protocol-version-5 devices, registers the device, and rejects DVR/NVR models
 * the build's identifier filter excludes. m_allDevice is the shared registry: logout,
 * containDevice and allHeartBeat consult it under its own lock.
 */
package com.mm.android.avnetsdk.module.device;

import android.os.SystemClock;
import android.util.Log;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.param.CFG_MediaAbility;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.param.ParamHelper;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.HeartBeatRequest;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.LoginRequest;
import com.mm.android.avnetsdk.protocolstack.LoginResponse;
import com.mm.android.avnetsdk.protocolstack.LogoutRequest;
import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;
import com.mm.android.avnetsdk.protocolstack.SubConnRegRequest;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevATTR;
import com.mm.android.avnetsdk.utilty.MD5Helper;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.ddns.DDNSDevice;
import com.mm.android.ddns.DDNSHelper;
import com.mm.android.ddns.ProxyClient;
import com.mm.android.dhproxy.client.DHProxyClient;
import com.mm.android.tplayer.ITPListener;
import com.vveye.T2u;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CDeviceFuncMdl extends CFuncMdl{

    /**
     * Result code in the first login reply that triggers the second, digest-based login attempt.
     */
    private static final int MD5ERRORCODE = 13;
	
	/**
	 * Devices that completed login and were not yet logged out. Every access synchronizes on this
	 * list, so heartbeat iteration and add/remove from other threads never overlap.
	 */
	private List<CDevice> m_allDevice = new LinkedList<CDevice>();
	public CDeviceFuncMdl(){
		
	}
	/**
	 * Returns the CDevice handle, or null with refOutParam.emErrorCode set. For P2P devices this
	 * overwrites refInParam.strDevIP and nDevPort, so callers see the tunnel endpoint afterwards.
	 * The do/while(false) lets the null-parameter branch break out and return the still-null ret.
	 */
	public AV_HANDLE login(AV_IN_Login refInParam, AV_OUT_Login refOutParam){
		CDevice ret = null;
		
		do{
			
			if(null == refInParam){
				refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error;
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				break;
			}
			
			LogHelper.d("login", "开始登录，登录信息：ip=" + refInParam.strDevIP
					+ ", port=" + refInParam.nDevPort
					+ ", user=" + refInParam.strUsername
					+ ", deviceType=" + refInParam.deviceType, new Throwable().getStackTrace()[0]);

			// Captured before the switch may replace strDevIP with the loopback address, so the
			// device keeps its serial or host name.
			String deviceCode = refInParam.strDevIP;
			int p2pType = -1;
			refOutParam.nDeviceType = refInParam.deviceType;
			int bindPort = 0;
			// Original requested port, kept so the P2P device can map it to the local tunnel port
			// below.
			int port = refInParam.nDevPort;
			switch (refInParam.deviceType) {
			// devices reached by serial number through a P2P proxy
			case 0:
			case 4:
				DDNSDevice device = DDNSHelper.getInstance().getDeviceBySequence(refInParam.deviceType, refInParam.strDevIP);
				
			    if (device == null){
			        refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
			        return null;
			    }
			    
			    int p2pServerType = 0;
			    if (device.p2pType == 0)
			    {
			        refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
			        return null;
			    }
			    // p2pType 1 uses proxy client type 2 and reports device type 0; p2pType 2 uses
			    // client type 1 and reports type 4. Any other nonzero p2pType leaves bindPort at 0
			    // and fails on the next check.
			    if(device.p2pType == 1){
			        bindPort = connectByDH(CManager.instance().getProxyClientByType(2), device.devSequence, device.port);
			        p2pServerType = 0;
			    }
			    else if(device.p2pType == 2){
			    	bindPort = connectByDH(CManager.instance().getProxyClientByType(1), device.devSequence, device.port);
			        p2pServerType = 4;
			    }
			    
			    if (bindPort <= 0) {
			        refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
			        return null;
			    }
			    
			    // The tunnel's local end listens on bindPort, so the normal TCP login below
			    // connects to localhost instead of the device.
			    refInParam.strDevIP = "127.0.0.1";
			    refInParam.nDevPort = bindPort;
			    p2pType = device.p2pType;
			    refOutParam.nDeviceType = p2pServerType;
				break;
			// devices reached by domain name
			case 1:{
				DDNSDevice vv = DDNSHelper.getInstance().getDeviceByDomainName(refInParam.strDevIP);
				if (vv == null) {
					refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
					return null;
				}
                // Domain-name devices keep the given host and take only the port from the DDNS
                // lookup.
                refInParam.nDevPort = vv.port;
                refOutParam.nDeviceType = refInParam.deviceType;
				break;
			}
			case 2:
				DDNSDevice dh = DDNSHelper.getInstance().getDeviceByDomainName(refInParam.strDevIP);
				if (dh == null) {
					refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
					return null;
				}
				refInParam.nDevPort = dh.port;
                refOutParam.nDeviceType = refInParam.deviceType;
				break;
			default:
				break;
			}
			ret = loginDevice(refInParam, refOutParam);
			if(ret != null){
				Log.d("Login", "filtrateDevice");
				// filtrateDevice returns true for a device to reject; a rejected device is already
				// fully logged in, so it is logged out to release its sockets and registry entry.
				boolean invalidDevice = filtrateDevice(ret);
				if(invalidDevice){
					LogHelper.d("login", "----> 不支持的设备", new Throwable().getStackTrace()[0]);
					refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Wrong_NoSupport;
					logout(ret);
					return null;
				}else{
					LogHelper.d("login", "----> 登录成功", new Throwable().getStackTrace()[0]);
				}
			}
			
			if(ret != null){
				// p2pType stays -1 for non-P2P logins.
				ret.setP2PType(p2pType);
				ret.setDeviceCode(deviceCode);
				if (refInParam.deviceType == 0 || refInParam.deviceType == 4) {
					ret.setM_PortMap(port, bindPort);
				}
			}
		}while(false);
		return ret;
	}
	
	/**
	 * The LoginResponse passed down is the receive PDU of the login operation, so after the call
	 * it holds the final reply (the digest reply when a second attempt ran). updateDeviceInfo runs
	 * here and again in addDevice after alarm counts are filled.
	 */
	private CDevice loginDevice(AV_IN_Login refInParam, AV_OUT_Login refOutParam) {
		LoginResponse lp = new LoginResponse();
		CDevice dev = loginDevice(refInParam, refOutParam, lp);

		if (dev == null) {
			return null;
		}
		Afk_dvrdevice_info dvrDeviceInfo = lp.getM_stuDevInfo();
		dvrDeviceInfo.mBCloud = refInParam.bCloudLogin;
		dev.updateDeviceInfo(dvrDeviceInfo, refInParam.strDevIP,
				refInParam.nDevPort, refInParam.strUsername,
				refInParam.strPassword);

		boolean sign = addDevice(dev, refInParam, refOutParam, dvrDeviceInfo, lp);
		if (sign) {
			return dev;
		}

		return null;
	}
	
	/**
	 * Applies only to device types containing "DVR" or "NVR". A "KL" build accepts everything. Any
	 * other build rejects devices whose version string contains "KL". A "DH" build then accepts
	 * the rest, and other builds reject versions lacking their identifier when isIdentifier parses
	 * as true. A failed version query accepts the device.
	 */
	private boolean filtrateDevice(AV_HANDLE handle){
		CDevice dev = (CDevice) handle;
		LogHelper.d("login", "----> szDevType:" + dev.getDevInfo().szDevType, new Throwable().getStackTrace()[0]);
	    //DVR or NVR
	    if (!dev.getDevInfo().szDevType.contains("DVR")
	        && !dev.getDevInfo().szDevType.contains("NVR")) {
	        return false;
	    }
	    
	    //"KL" builds do not filter
	    String identifier = CManager.instance().getLogicControler().identifier;
	    if("KL".equals(identifier)){
	        return false;
	    }

	    //get system info
	    String versionSring = "";
	    String kalon = "KL";
	    AV_IN_SysInfo vInParam = new AV_IN_SysInfo();
	    AV_OUT_SysInfo vOutParam = new AV_OUT_SysInfo();
	    vInParam.nType =	8;
	    boolean bVersion = CManager.instance().getSysInfoMdl().getSystemInfo(handle, vInParam, vOutParam);
	    if(!bVersion){
	        return false;
	    }
	    
	    // The system info query of type 8 returns its answer as a String.
	    versionSring = (String) vOutParam.val;
        if (versionSring.contains(kalon)){
            return true;
        }

        //"DH" builds do not filter other devices
        if("DH".equals(identifier)){
            return false;
        }
        
        boolean isIdentifier = Boolean.parseBoolean(CManager.instance().getLogicControler().isIdentifier);

        //when enabled, filter devices whose version lacks the identifier
        if (isIdentifier){
            if (!versionSring.contains(identifier)){
                return true;
            }
        }

        return false;
	}
	
	/**
	 * Returns a local port tunnelled to the device, or -1. The code is upper-cased first so
	 * lookups match regardless of input case.
	 */
	private int connectByDH(ProxyClient dhProxyClient, String code, int port){
		code = code.toUpperCase(Locale.US);
		if (!dhProxyClient.isInit()) {
			boolean value = CManager.instance().initDahuaProxy(dhProxyClient);
			if (!value) {
				return -1;
			}
		}
		DHProxyClient dhClient = dhProxyClient.getProxyClient();

		// wait for the proxy link to come up
		int tries = 1;
		while (dhClient.status() != 3) {
			SystemClock.sleep(200);
			if (tries > 10) {
				return -1;
			}
			tries++;
		}

		// Query polling allows 7 sleeps of 500 ms (about 3.5 s) until the proxy reports the code
		// with result 1.
		tries = 1;
		while (dhClient.query(code) != 1) {
			SystemClock.sleep(500);
			if (tries > 6) {
				return -1;
			}
			tries++;
		}

		// Up to 10 port mappings are tried. Each is polled up to 20 times, one second apart:
		// status 1 returns the port at once, status 2 abandons it early, and either an abandoned
		// or timed-out port is deleted before the next attempt.
		for (int i = 0; i < 10; i++) {

			int localport = dhClient.addPort(code, port, 0);

			for (int j = 0; j < 20; j++) {
				int status = dhClient.portStatus(localport);
				if (status == 2) {
					break;
				}
				if (status == 1) {
					return localport;
				}
				SystemClock.sleep(1000);
			}
			dhClient.delPort(localport);
		}
		return -1;
	}
	
	/**
	 * Returns a local port through the T2u library, or -1. Port values are cast to char, which
	 * Java treats as an unsigned 16-bit value, matching the range of TCP ports.
	 */
	private int connectByVV(String code, int port) {
		code = code.toUpperCase(Locale.US);
		int ret = -1;

		// T2u.Status is checked at most five times with a one-second sleep after each miss.
		int tries = 1;
		while (true) {
			ret = T2u.Status();
			Log.d("VV", "ret = " + ret);
			if (ret == 1) {
				break;
			}
			try {
				Thread.sleep(1000);
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (tries >= 5) {
				return -1;
			}

			tries++;
		}
		if (ret == 1) {
			ret = T2u.Query(code);

			if (ret == 1) {
				// A non-positive AddPort result is returned to the caller unchanged rather than
				// mapped to -1.
				ret = T2u.AddPort(code, (char) port, (char) 0);
				if (ret > 0) {
					int portTries = 1;
					// PortStatus is checked up to 21 times with 20 one-second sleeps; on timeout
					// the port is deleted before returning -1.
					while (T2u.PortStatus((char) ret) != 1) {
						if (portTries > 20) {
							T2u.DelPort((char) ret);
							return -1;
						}
						portTries++;
						SystemClock.sleep(1000);
					}
					return ret;
				}
				return ret;
			}
		}

		return -1;
	}
	
	/**
	 * Performs the socket and protocol handshake but does not register the device. Every failure
	 * after the socket connects calls clean() so the returned null leaks no open socket.
	 */
	private CDevice loginDevice(AV_IN_Login refInParam, AV_OUT_Login refOutParam, LoginResponse lp) {
		CDevice ret = new CDevice();
		ret.setConnectStatusListener(refInParam.connStatusListener);

		int nRet = 0;
		// Up to nConntryNum connect attempts, each with timeout nConnTime; the first success
		// installs the device as the socket's listener and stops retrying.
		for (int i = 0; i < CManager.instance().getNetWorkParam().nConntryNum; i++) {
			nRet = ret.getMainSocket().connect(refInParam.strDevIP,
					refInParam.nDevPort,
					CManager.instance().getNetWorkParam().nConnTime);
			if (0 == nRet) {
				ret.getMainSocket().setTpListener(ret);
				LogHelper.d("login", "Main Connect success "
								+ String.valueOf(i + 1) + ":"
								+ String.valueOf(CManager.instance()
										.getNetWorkParam().nConntryNum),
						new Throwable().getStackTrace()[0]);
				break;
			} else {
				LogHelper.d("login", "Main Connect failed "
								+ String.valueOf(i + 1) + ":"
								+ String.valueOf(CManager.instance()
										.getNetWorkParam().nConntryNum),
						new Throwable().getStackTrace()[0]);
			}
		}
		if (nRet != 0) {
			LogHelper.d("login", "---->主连接失败",
					new Throwable().getStackTrace()[0]);
			refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
			return null;
		}

		LoginRequest lq = new LoginRequest();
		// The current time in milliseconds serves as the random value; the same string is reused
		// in the digest attempt.
		long nRandom = System.currentTimeMillis();
		String strRandom = String.valueOf(nRandom);

		lq.m_strOEM = CManager.instance().getLogicControler().oemString;
		lq.setUsername(refInParam.strUsername);
		lq.setPassword(refInParam.strPassword);
		// Cloud logins send an empty password.
		if (refInParam.bCloudLogin) {
			lq.setPassword("");
		}
		lq.setRandom(strRandom);
		lq.mBCloudLogin = refInParam.bCloudLogin;
		
		COperate op = new COperate(OpType.REQ_LOGIN);
		op.setSendPDU(lq);
		op.setRecvPDU(lp);
		nRet = super.pushOperate(ret, op, CManager.instance()
				.getNetWorkParam().nWaitTime);
		if (0 != nRet) {
			LogHelper.d("login", "---->发送登录操作超时",
					new Throwable().getStackTrace()[0]);
			refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Timeout;
			ret.clean();
			return null;
		}
		
		LoginResponse lp1 = (LoginResponse) op.getRecvPDU();
		// A reply that isLoginSuccess rejects maps its result code to the caller's error; the
		// digest check below runs only after that test passes.
		if (!lp1.isLoginSuccess()) {
			LogHelper.d(
					"login",
					"---->得到返回包，但登录失败，错误码："
							+ lp1.getM_resultCode(),
					new Throwable().getStackTrace()[0]);
			refOutParam.emErrorCode = ParamHelper.loginErrorConvert(lp1
					.getM_resultCode());
			ret.clean();
			return null;
		}
		
		// device asks for a digest login: resend with MD5(user:random:MD5(user:realm:password))
        if(lp1.getM_resultCode() == MD5ERRORCODE)
        {
			String strPass = String.format("%s:%s:%s",
					refInParam.strUsername,
					lp1.mRealmStr,
					refInParam.strPassword);
			strPass = MD5Helper.encode(strPass);
			strPass = String.format("%s:%s:%s",
					refInParam.strUsername,
					lp1.mRandomStr,
					strPass);
			strPass = MD5Helper.encode(strPass);
			
			lq.setUsername(refInParam.strUsername);
			lq.setPassword(strPass);
			lq.setRandom(strRandom);
			
			// The same operation and response object are reused, so lp passed by the caller
			// receives the second reply.
			op.setSendPDU(lq);
			op.setRecvPDU(lp1);
			
			nRet = super.pushOperate(ret, op, CManager.instance().getNetWorkParam().nWaitTime);
	        if (0 != nRet) {
	            LogHelper.d("login","---->云登录失败", new Throwable().getStackTrace()[0]);
	            refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Timeout;
	            ret.clean();
	            return null;
	        }
			
			lp1 = (LoginResponse) op.getRecvPDU();
            if (!lp1.isLoginSuccess()) {
                LogHelper.d("login","---->云登录得到返回包，但失败，错误码："+ lp1.getM_resultCode(), new Throwable().getStackTrace()[0]);
                refOutParam.emErrorCode = ParamHelper.loginErrorConvert(lp1.getM_resultCode());
                ret.clean();
                return null;
            }
        }
		
		Afk_dvrdevice_info dvrDeviceInfo = lp1.getM_stuDevInfo();
		dvrDeviceInfo.mBCloud = refInParam.bCloudLogin;
		
		// The serialized heartbeat becomes the socket's keep-alive payload. Disconnect detection
		// is on and automatic reconnect off, so a dropped link is reported instead of silently
		// restored.
		IPDU ipdu = new HeartBeatRequest();
		ret.getMainSocket().setKeepLiveBuf(ipdu.Serialize());
		ret.getMainSocket().setDetectDisconnect(true);
		ret.getMainSocket().setReconnectEnable(false);
		return ret;
	}
	
	/**
	 * Fills refOutParam from the login info plus extra capability queries, opens sub-connections
	 * for protocol version 5, and registers the device. Returns false only when a sub-connection
	 * fails, after cleaning the device.
	 */
	private  boolean addDevice(CDevice dev, AV_IN_Login refInParam, AV_OUT_Login refOutParam, Afk_dvrdevice_info dvrDeviceInfo, LoginResponse lp){
	    //query localdevice attr
	    AV_IN_SysInfo vInParam = new AV_IN_SysInfo();
	    AV_OUT_SysInfo vOutParam = new AV_OUT_SysInfo();
	    vInParam.nType = 1;
	    boolean bAttr = CManager.instance().getSysInfoMdl().getSystemInfo(dev, vInParam, vOutParam);
	    if(bAttr)
	    {
	    	// The system info query of type 1 returns a ClassDevATTR whose alarm capabilities
	    	// replace the counts from the login reply.
	    	ClassDevATTR devAttr = (ClassDevATTR)vOutParam.val;
	    	if(devAttr != null)
	    	{
	    		dvrDeviceInfo.alarminputcount = devAttr.iAlarmInCaps;
	    		dvrDeviceInfo.alarmoutputcount = devAttr.iAlarmOutCaps;
	    	}
	    }

        dev.updateDeviceInfo(dvrDeviceInfo, refInParam.strDevIP, refInParam.nDevPort, refInParam.strUsername, refInParam.strPassword);

		refOutParam.nProtocolVersion = dvrDeviceInfo.protocol_version;
		refOutParam.strDeviceType = dvrDeviceInfo.szDevType;
		// PAL reports 0, anything else 1.
		refOutParam.nVideoStandard = dvrDeviceInfo.ispal ? 0 : 1;
		refOutParam.nChannelCount = dvrDeviceInfo.channelcount;
		// Digital channels are the total minus analog, e.g. 16 channels with 8 analog gives 8.
		refOutParam.nDigitalChnNum = dvrDeviceInfo.channelcount - dvrDeviceInfo.AnalogChnNum;
		refOutParam.nAlarmInCount = dvrDeviceInfo.alarminputcount;
		refOutParam.nAlarmOutCount = dvrDeviceInfo.alarmoutputcount;
		refOutParam.isSupportPreview = dvrDeviceInfo.ispreview;
		
		AV_IN_Config supportInParam = new AV_IN_Config();
		AV_OUT_Config supportOutParam = new AV_OUT_Config();
		supportInParam.type = E_ConfigType.MEDIA_CAPABILITY;
		CFG_MediaAbility meidaAblity = new CFG_MediaAbility();
		meidaAblity.nInfoType = -46;
		meidaAblity.nChannelID = 1;
		supportInParam.value = meidaAblity;
		boolean bNor = CManager.instance().getConfigMdl().AV_GetDeviceConfig(dev, supportInParam, supportOutParam);
		if(bNor)
		{
			int[] CaptureSizeMask = new int[64];
			int main = NativeProtocolHelper.getExtStream((byte[]) supportOutParam.value, CaptureSizeMask);
			// When bit 0x2 of the extended stream mask is clear, the device is marked as lacking
			// sub-stream support. A failed config query leaves the device's default in place.
			if((main & 0x2) == 0){
				dev.setSupportSub(false);
			}
		}
		
		// Sub-connections are pre-created only for protocol versions from 5 up to but not
		// including 6, and not when nSpecCap is 2 or 6.
		if (dvrDeviceInfo.protocol_version >= 5 && dvrDeviceInfo.protocol_version < 6 
				&& (2 != refInParam.nSpecCap && 6 != refInParam.nSpecCap)) {
			int IsQuickConfig = lp.getM_isQuickConfig();
			int result = lp.getM_resultCode();
			int channelNum = 0;
			// With nSpecCap 3 or 4, or quick config, the loop below starts at channelcount and
			// opens one connection. Otherwise it opens channelcount+1, e.g. 4 channels gives IDs 0
			// through 4.
			if (3 == refInParam.nSpecCap 
					|| 4 == refInParam.nSpecCap
					|| IsQuickConfig == 1) {
				channelNum = dvrDeviceInfo.channelcount;
			}

			// Result code 0x8 in the login reply means each sub-connection waits for a
			// registration acknowledgement.
			boolean bSubConnWaitAck = result == 0x00000008;

			Afk_connect_param_t connectParam = new Afk_connect_param_t();
			connectParam.strSevIp = dev.getDevIp();
			connectParam.nSevPort = dev.getDevPort();
			
			for (; channelNum < dvrDeviceInfo.channelcount +1; channelNum++) {
				boolean ret = createOneSubConnect(dev, connectParam, channelNum, bSubConnWaitAck, null);
				if (!ret) {
					LogHelper.d(
							"login",
							"----> 建立子连接失败",
							new Throwable().getStackTrace()[0]);

					refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
					dev.clean();
					return false;
				}
			}

			addDeviceToList(dev);
			return true;
		}
		
		LogHelper.d("login", "----> 登录成功，protocol_version："+dvrDeviceInfo.protocol_version, new Throwable().getStackTrace()[0]);

		addDeviceToList(dev);
		return true;
	}

	/**
	 * Sets AV_Illegal_Param for a null handle and AV_DEV_HAVE_LOGOUT when the device is not
	 * registered, so a second logout is reported and not resent. Handles whose device info is null
	 * are ignored silently.
	 */
	public void logout(AV_HANDLE lLoginID) {
		do {
			if (null == lLoginID) {
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				break;
			}

			CDevice dev = (CDevice) lLoginID;
			if (null == dev) {
				break;
			}

			if (null == dev.getDevInfo()) {
				break;
			}

			if (!containDevice(dev)) {
				CManager.instance().setLastError(
						AVNetSDK.AV_DEV_HAVE_LOGOUT);
			} else {
				LogoutRequest logoutReq = new LogoutRequest();
				logoutReq.setSessionId(dev.getDevInfo().sessionId);
				
				COperate op = new COperate();
				op.setSendPDU(logoutReq);
				// The logout request is queued on the device without waiting for a reply; clean()
				// follows immediately and closes the device's connections.
				dev.pushOperate(op);
				
				dev.clean();
				removeDeviceFromList(dev);
			}
		} while (false);
	}
	
	/**
	 * Opens one TCP connection to connectParam's address, registers it with the device's session,
	 * and stores it under nChannel. Returns false if the connection fails, the device is null or
	 * disconnected, or an expected acknowledgement does not arrive.
	 */
	public boolean createOneSubConnect(CDevice dev, Afk_connect_param_t connectParam, int nChannel, boolean bSubConnWaitAck, ITPListener tpListener) {
		LogHelper.d("startRealPlay", "0", new Throwable().getStackTrace()[0]);
		boolean ret = false;
		CTcpSocket subTcpSocket =  CTcpSocket.connectWithRetry(connectParam.strSevIp,
						connectParam.nSevPort,
						CManager.instance().getNetWorkParam().nConntryNum,
						CManager.instance().getNetWorkParam().nConnSpanTime);
		do {
			if (null == subTcpSocket) {
				LogHelper.d("startRealPlay", "0.1 ", new Throwable().getStackTrace()[0]);
				break;
			}
			
			if(null == dev || dev.isDisConnect())
			{
				subTcpSocket.close();
				LogHelper.d("startRealPlay", "0.1 ", new Throwable().getStackTrace()[0]);
				break;
			}

			LogHelper.d("startRealPlay", "0.2 ", new Throwable().getStackTrace()[0]);
			subTcpSocket.setTpListener(tpListener);

			// The socket's channel comes from connectParam.nChannel, not from the nChannel
			// argument.
			subTcpSocket.m_channel = connectParam.nChannel;

			SubConnRegRequest scrReq = new SubConnRegRequest();
			// An nChannel of -1 registers with connect ID channelcount, but the socket is still
			// stored under key -1.
			scrReq.m_nConnectID = nChannel == -1 ? dev.getDevInfo().channelcount
					: nChannel;
			scrReq.m_nProtocolVersion = dev.getDevInfo().protocol_version;
			scrReq.m_nChannelCount = dev.getDevInfo().channelcount;
			scrReq.m_sessionID = dev.getDevInfo().sessionId;

			byte[] data = scrReq.Serialize();
			// Version 6 and above always wait for the registration ack. Writing while holding
			// m_registerEvent means a notifier that synchronizes on the same object cannot signal
			// before wait begins. The wait lasts at most twice nWaitTime milliseconds.
			if (dev.getDevInfo().protocol_version >= 6) {
				LogHelper.d("startRealPlay", "Version:6 ", new Throwable().getStackTrace()[0]);
				subTcpSocket.setDetectDisconnect(false);
				synchronized (subTcpSocket.m_registerEvent) {
					try {
						subTcpSocket.write(0, data);
						subTcpSocket.m_registerEvent.wait(CManager.instance().getNetWorkParam().nWaitTime * 2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Success requires that the event was set and that byte 8 of the acknowledgement
				// is zero.
				if (!subTcpSocket.m_registerEvent.bSet || subTcpSocket.m_registerAck[8] != 0) {
					subTcpSocket.close();
					LogHelper.d("startRealPlay", "2", new Throwable().getStackTrace()[0]);
					break;
				}
			} else {
				
				LogHelper.d("startRealPlay", "Version:5", new Throwable().getStackTrace()[0]);
				subTcpSocket.setDetectDisconnect(false);
				// Older protocols wait only when the login reply requested acknowledgements, and
				// then check just that the event was set; otherwise the request is written and the
				// connection accepted at once.
				if (bSubConnWaitAck) {
					synchronized (subTcpSocket.m_registerEvent) {
						subTcpSocket.write(0, data);
						try {
							subTcpSocket.m_registerEvent
									.wait(CManager.instance()
											.getNetWorkParam().nWaitTime * 2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (!subTcpSocket.m_registerEvent.bSet) {
						subTcpSocket.close();
						LogHelper.d("startRealPlay", "3", new Throwable().getStackTrace()[0]);
						break;
					}
				} else {
					subTcpSocket.write(0, data);
				}
			}

			LogHelper.d("startRealPlay", "4", new Throwable().getStackTrace()[0]);
			dev.addSubTcpSocket(nChannel, subTcpSocket);
			ret = true;
		} while (false);

		return ret;
	}

	public void addDeviceToList(CDevice dev) {
		synchronized (m_allDevice) {
			m_allDevice.add(dev);
		}
	}

	public void removeDeviceFromList(CDevice dev) {
		synchronized (m_allDevice) {
			if (m_allDevice.contains(dev)) {
				m_allDevice.remove(dev);
			}
		}
	}
	
	/**
	 * Equality is by reference, since the list holds CDevice objects and the handle is the same
	 * object.
	 */
	public boolean containDevice(AV_HANDLE dev) {
		synchronized (m_allDevice) {
			return m_allDevice.contains(dev);
		}
	}
	
	/**
	 * Sends a heartbeat on every registered device while holding the list lock, so logins and
	 * logouts on other threads block until the pass ends.
	 */
	public void allHeartBeat() {
		synchronized (m_allDevice) {
			for (Iterator<CDevice> iter = m_allDevice.iterator(); iter
					.hasNext();) {
				CDevice dev = iter.next();
				dev.heartbeat();
			}
		}
	}
	
}
