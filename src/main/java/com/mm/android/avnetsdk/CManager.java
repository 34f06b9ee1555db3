/*
 * Owns the process-wide SDK state. A lazily created singleton holds one instance of each feature
 * module, a per-thread last-error table, the network parameters and a map of proxy clients keyed
 * by type 1 and 2. startup brings up the TPObject network library and starts a drive thread whose
 * run loop sends device heartbeats every two seconds. On a separate thread it also builds both
 * proxy clients and initialises each against the IPv4 address resolved for its relay host. cleanup
 * exits T2u on its own thread, exits and drops every proxy client, shuts TPObject down, then stops
 * and joins the drive thread.
 */
package com.mm.android.avnetsdk;

import com.mm.android.avnetsdk.module.accesscontrol.CAccessControlFuncMdl;
import com.mm.android.avnetsdk.module.alarmSubscibe.CAlarmSubscibeFuncMdl;
import com.mm.android.avnetsdk.module.capturePicture.CCaptureFuncMdl;
import com.mm.android.avnetsdk.module.config.CConfigFuncMdl;
import com.mm.android.avnetsdk.module.control.CControlFuncMdl;
import com.mm.android.avnetsdk.module.device.CDeviceFuncMdl;
import com.mm.android.avnetsdk.module.devicesearch.CDeviceSearchMdl;
import com.mm.android.avnetsdk.module.iocontrol.CIOControlFuncMdl;
import com.mm.android.avnetsdk.module.playback.CPlayBackFuncMdl;
import com.mm.android.avnetsdk.module.push.CPushFuncMdl;
import com.mm.android.avnetsdk.module.realplay.CRealPlayFuncMdl;
import com.mm.android.avnetsdk.module.remotedevice.CRemoteDeviceFuncMdl;
import com.mm.android.avnetsdk.module.sysOperation.CsysOperationFuncMdl;
import com.mm.android.avnetsdk.module.sysinfo.CSysInfoMdl;
import com.mm.android.avnetsdk.module.talk.CTalkFuncMdl;
import com.mm.android.avnetsdk.module.userinfo.CUserInfoFuncMdl;
import com.mm.android.avnetsdk.param.AV_IN_NetParam;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.ddns.ProxyClient;
import com.mm.android.dhproxy.client.DHProxyClient;
import com.mm.android.tplayer.TPObject;
import com.vveye.T2u;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CManager implements Runnable {
    private static CManager m_instance = null;
    private boolean m_bInit = false;
    /**
     * Last error per thread id; getLastError removes the entry it reads, so each stored error is
     * returned at most once.
     */
    private HashMap<Long, Integer> m_lastErrorMap = new HashMap<Long, Integer>();
    /**
     * Volatile so the drive thread's loop sees the stop flag that cleanup writes from another
     * thread.
     */
    private volatile boolean m_bExit = false;
    private Thread m_driveThread = null;

    private CRealPlayFuncMdl m_realplayMdl = new CRealPlayFuncMdl();
    private CPlayBackFuncMdl m_playbackMdl = new CPlayBackFuncMdl();
    private CTalkFuncMdl m_talkMdl = new CTalkFuncMdl();
    private CDeviceFuncMdl m_deviceMdl = new CDeviceFuncMdl();
    private CConfigFuncMdl m_configMdl = new CConfigFuncMdl();
    private CControlFuncMdl m_ctrlMdl = new CControlFuncMdl();
    private CPushFuncMdl m_pushMdl = new CPushFuncMdl();
    private CSysInfoMdl m_sysInfoMdl = new CSysInfoMdl();
    private CUserInfoFuncMdl m_userInfoMdl = new CUserInfoFuncMdl();
    private CIOControlFuncMdl m_ioConMdl = new CIOControlFuncMdl();
    private CAlarmSubscibeFuncMdl m_alarmMdl = new CAlarmSubscibeFuncMdl();
    private CCaptureFuncMdl m_captureMdl = new CCaptureFuncMdl();
    private LogicControler logicControler = new LogicControler();
    private CDeviceSearchMdl m_deviceSearchMdl = new CDeviceSearchMdl();
    private CsysOperationFuncMdl m_sysCsysOperationFuncMdl = new CsysOperationFuncMdl();
    private CAccessControlFuncMdl m_accessControl = new CAccessControlFuncMdl();
    private CRemoteDeviceFuncMdl m_remoteDeviceMdl = new CRemoteDeviceFuncMdl();
    private static final String P2P_SERVER_CHINA = "relay.example";
    private static final String P2P_SERVER_OVERSEAS = "relay.example";
    private static final String VV_SERVER = "cloud-service.example";
    /**
     * Filled by the background thread started in startup and emptied in cleanup; keys are the
     * proxy types 1 and 2 that initDahuaProxy switches on.
     */
    private Map<Integer,ProxyClient> mProxyClientMap = new HashMap<Integer,ProxyClient>();
    private AV_IN_NetParam m_netParam = new AV_IN_NetParam();

    public static CManager instance() {
        if (m_instance == null) {
            m_instance = new CManager();
        }

        return m_instance;
    }

    public boolean getInit() {
        return m_bInit;
    }

    public boolean startup() {
        // A call while already initialised returns false and starts nothing.
        if (!this.m_bInit) {
            // 进行域名解析
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the caller's thread because initDahuaProxy resolves host names,
                    // which can block; startup does not wait for it, so the map may still be empty
                    // just after startup returns.
                    ProxyClient china = new ProxyClient(1, new DHProxyClient());
                    mProxyClientMap.put(1, china);
                    ProxyClient overSeas = new ProxyClient(2, new DHProxyClient());
                    mProxyClientMap.put(2, overSeas);
                    // 初始化P2P
                    initDahuaProxy(china);
                    initDahuaProxy(overSeas);
                }

            }).start();

            // A negative result aborts startup with m_bInit still false, so a later call may try
            // again; the proxy thread launched above keeps running either way.
            int nRet = TPObject.startup(1);
            if (nRet < 0) {
                LogHelper.d("init", "----> 初始化网络库失败", (new Throwable()).getStackTrace()[0]);
                return false;
            } else {
                LogHelper.d("init", "----> 初始化网络库成功", (new Throwable()).getStackTrace()[0]);
                this.m_bExit = false;
                // Created only when absent; cleanup sets it back to null so the next startup gets
                // a fresh Thread, since a Thread can be started only once.
                if (this.m_driveThread == null) {
                    this.m_driveThread = new Thread(this);
                }

                this.m_driveThread.start();
                this.m_bInit = true;
                return true;
            }
        }

        return false;
    }

    /**
     * Picks the relay host by client type, with any type other than 1 or 2 keeping the first host.
     * Takes the first IPv4 address in resolver order and initialises the client's proxy with it,
     * recording the outcome through setInit. Returns false when no IPv4 address is found, and
     * false after printing the trace when resolution fails.
     */
    public boolean initDahuaProxy(ProxyClient dahuaClient){
        boolean isInit = false;
        String result="203.0.113.1";
        String domainString = P2P_SERVER_CHINA;
        switch (dahuaClient.getType()){
            case 1:
                domainString = P2P_SERVER_CHINA;
                break;
            case 2:
                domainString = P2P_SERVER_OVERSEAS;
                break;
        }
        try {
            InetAddress[] addresses = InetAddress.getAllByName(domainString);
            boolean flag = false;
            for (int i = 0; i < addresses.length; i++) {
                if(addresses[i] instanceof Inet4Address){
                    //这里过滤工作，使得返回的地址为IPV4
                    result = addresses[i].getHostAddress();
                    flag = true;
                    break;
                }

            }
            if(flag){
                isInit = dahuaClient.getProxyClient().init(result, 8800, "PROXY_CLIENT_KEY");
                dahuaClient.setInit(isInit);
                return isInit;
            }else {
                return false;
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return isInit;
    }

    /**
     * Does nothing unless startup succeeded; T2u.Exit is awaited for at most 3000 ms, so it cannot
     * hold shutdown longer than that.
     */
    public void cleanup() {
        if (this.m_bInit) {
            Thread t = new Thread() {
                public void run() {
                    T2u.Exit();
                }
            };
            t.start();
            Iterator<Map.Entry<Integer, ProxyClient>> iterator = mProxyClientMap
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, ProxyClient> entry = iterator.next();
                entry.getValue().getProxyClient().exit();
            }
            mProxyClientMap.clear();
            TPObject.cleanup();
            // The drive loop checks this flag only after each 2000 ms sleep and heartbeat, so the
            // join below can wait about two seconds plus one heartbeat.
            this.m_bExit = true;
            try {
                t.join(3000);
                this.m_driveThread.join();
                this.m_driveThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            this.m_bInit = false;
        }
    }

    /**
     * Keyed by the calling thread's id, so an error set on one thread is not seen by getLastError
     * on another; a second call on the same thread overwrites the first.
     */
    public synchronized void setLastError(int nErr) {
        this.m_lastErrorMap.put(Thread.currentThread().getId(), nErr);
    }

    /**
     * Maps device-side codes 1 to 4 to SDK codes, e.g. 3 becomes AVNetSDK.AV_CAN_NOT_SET_NOW. 1
     * yields -1, and every other value, including 0, yields -2.
     */
    public int translateErrorForF6(int f6ErrorCode) {
        switch (f6ErrorCode) {
            case 1:
                return -1;
            case 2:
                return AVNetSDK.AV_Illegal_Param;
            case 3:
                return AVNetSDK.AV_CAN_NOT_SET_NOW;
            case 4:
                return AVNetSDK.AV_NO_PERMISSION;
            default:
                return -2;
        }
    }

    /**
     * Returns and removes this thread's last error, so a second call returns 0 until setLastError
     * runs again on the same thread; 0 also means nothing was recorded.
     */
    public synchronized int getLastError() {
        Integer ret = 0;
        Long threadID = Thread.currentThread().getId();
        if (this.m_lastErrorMap.containsKey(threadID)) {
            ret = this.m_lastErrorMap.get(threadID);
            this.m_lastErrorMap.remove(threadID);
        }

        return ret;
    }


    public CRealPlayFuncMdl getReaplayMdl() {
        return this.m_realplayMdl;
    }

    public CPlayBackFuncMdl getPlaybakMdl() {
        return this.m_playbackMdl;
    }

    public CTalkFuncMdl getTalkMdl() {
        return this.m_talkMdl;
    }

    public CDeviceFuncMdl getDeviceMdl() {
        return this.m_deviceMdl;
    }

    public CConfigFuncMdl getConfigMdl() {
        return this.m_configMdl;
    }

    public CPushFuncMdl getPushMdl() {
        return this.m_pushMdl;
    }

    public CControlFuncMdl getCtrlMdl() {
        return this.m_ctrlMdl;
    }

    public CSysInfoMdl getSysInfoMdl() {
        return this.m_sysInfoMdl;
    }

    public CUserInfoFuncMdl getUserInfoMdl() {
        return this.m_userInfoMdl;
    }

    public CIOControlFuncMdl getIOCtrMdl() {
        return this.m_ioConMdl;
    }

    public CAlarmSubscibeFuncMdl getAlarmMdl() {
        return this.m_alarmMdl;
    }

    public CCaptureFuncMdl getCaptureMdl() {
        return this.m_captureMdl;
    }

    public CDeviceSearchMdl getDeviceSearchMdl() {
        return this.m_deviceSearchMdl;
    }

    public CAccessControlFuncMdl getAccessControlMdl() {
        return this.m_accessControl;
    }

    public CRemoteDeviceFuncMdl getRemoteDeviceFuncMdl() {
        return this.m_remoteDeviceMdl;
    }

    /**
     * Returns null for types other than 1 and 2. It also returns null for those types before the
     * startup thread has put them and after cleanup has cleared the map.
     */
    public ProxyClient getProxyClientByType(int type) {
        return mProxyClientMap.get(type);
    }

    /**
     * Stores the reference, not a copy; the access-control module reads nWaitTime from it on every
     * request, so later edits to the passed object take effect. Always returns 0.
     */
    public int setNetWorkParam(AV_IN_NetParam netParam) {
        m_netParam = netParam;
        return 0;
    }

    public CsysOperationFuncMdl getSysCsysOperationFuncMdl() {
        return m_sysCsysOperationFuncMdl;
    }

    public AV_IN_NetParam getNetWorkParam() {
        return m_netParam;
    }

    public void setLogicControler(LogicControler logicControler) {
        this.logicControler = logicControler;
    }

    public LogicControler getLogicControler() {
        return this.logicControler;
    }

    /**
     * Drive-thread body: sleeps 2000 ms, then calls allHeartBeat on the device module, repeating
     * until cleanup sets m_bExit; an interrupt only cuts a sleep short, and the heartbeat still
     * runs.
     */
    public void run() {
        while (!m_bExit) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.m_deviceMdl.allHeartBeat();
        }

    }

}
