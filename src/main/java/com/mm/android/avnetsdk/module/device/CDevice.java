/*
 * Holds one logged-in device's links and matches replies to waiting requests.
 * pushAsSequenceOperate registers a COperate under its sequence ID, writes the request on the main
 * socket and waits on that operation's event. onData reads the sequence ID from each incoming
 * packet, lets the waiting operation's receive PDU deserialize the packet, and wakes the waiter.
 * The waiter blocks while onData signals, so they run on different threads. That is why
 * m_operates, m_subSockets and each wait event are locked where they are touched.
 */
package com.mm.android.avnetsdk.module.device;

import com.mm.android.avnetsdk.operate.CEvent;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.tplayer.ITPListener;
import com.mm.android.tplayer.TPObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * A logged-in device: the main link, the sub-connections by channel, the device info, and the
 * requests that wait for a reply, matched by sequence ID.
 */
public class CDevice implements AV_HANDLE, ITPListener {
	private CTcpSocket m_mainSocket = new CTcpSocket();
	private Map<Integer, CTcpSocket> m_subSockets = new HashMap<Integer, CTcpSocket>();
	private Afk_dvrdevice_info m_devInfo = null;
	private String m_ip;
	private int m_port;
	private String m_user;
	private String m_password;
	/**
	 * An entry lives only while its request waits. Reusing an ID while an earlier request is
	 * pending replaces that request's entry.
	 */
	private Map<Integer, COperate> m_operates = new HashMap<Integer, COperate>();
	/**
	 * getInfo reads an absent key as -1.
	 */
	private Map<Afk_dvrdevice_info.afk_device_info_type, Integer> m_info = new HashMap<Afk_dvrdevice_info.afk_device_info_type, Integer>();
	private ConnectStatusListener m_connectStatusListener;
	/**
	 * volatile because onDisconnect sets it on the socket's side while other threads poll
	 * isDisConnect.
	 */
	private volatile boolean m_bDisConnect = false;
	private boolean m_bSupportSub = true;
	private int m_p2pType = -1;
	private String m_deviceCode;
	private int[] m_portMap;

	/**
	 * Writes req and waits up to nWaitTime ms for the reply with sequence ID nSequenceID, which
	 * rep deserializes. 0 when it came, -1 otherwise.
	 */
	public int pushAsSequenceOperate(IPDU req, IPDU rep, int nSequenceID, int nWaitTime) {
		COperate op = new COperate();
		op.setSRPDU(req, rep);
		CEvent event = op.getWaitEvent();
		synchronized (m_operates) {
			// Registered before the write, so a reply that arrives at once still finds its
			// operation.
			m_operates.put(nSequenceID, op);
		}
		try {
			// Holding the event lock across the write and the wait stops onData from setting and
			// notifying between the bSet check and wait.
			synchronized (event) {
				if (m_mainSocket.write(0, req.Serialize()) != 0) {
					// The finally block still removes the entry when the write fails.
					return -1;
				}
				// The loop absorbs early wakeups. For example, with nWaitTime 5000 and a wakeup at
				// 1200 ms, it waits about 3800 ms more.
				long end = System.currentTimeMillis() + nWaitTime;
				while (!event.bSet && System.currentTimeMillis() < end) {
					// Math.max keeps the timeout at 1 or more, because wait(0) would block until
					// notified.
					event.wait(Math.max(1, end - System.currentTimeMillis()));
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			synchronized (m_operates) {
				m_operates.remove(nSequenceID);
			}
		}
		// A reply that arrives after the deadline but before the entry is removed still sets bSet
		// and counts as success.
		return event.bSet ? 0 : -1;
	}

	/**
	 * Writes the request without waiting for a reply.
	 */
	public int pushOperate(COperate op) {
		return m_mainSocket.write(0, op.getSendPDU().Serialize());
	}

	@Override
	public int onData(TPObject src, byte[] packet) {
		// Bytes 4 to 7 of the packet carry the sequence ID in little-endian order.
		int nSequenceID = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
		COperate op;
		synchronized (m_operates) {
			op = m_operates.get(nSequenceID);
		}
		// Unmatched IDs, replies whose waiter has left and packets the PDU rejects are all dropped
		// with -1, and nothing is signalled.
		if (op == null || op.getRecvPDU() == null || !op.getRecvPDU().Deserialize(packet)) {
			return -1;
		}
		synchronized (op.getWaitEvent()) {
			op.getWaitEvent().setEvent();
			op.getWaitEvent().notifyAll();
		}
		return 0;
	}

	@Override
	public void onDisconnect(TPObject src) {
		// Only the loss of the main link marks the device disconnected and reaches the listener. A
		// sub-connection dropping changes nothing here.
		if (src == m_mainSocket) {
			m_bDisConnect = true;
			if (m_connectStatusListener != null) {
				m_connectStatusListener.onDisConnect(this);
			}
		}
	}

	public void heartbeat() {
		m_mainSocket.heartbeat();
	}

	public boolean isDisConnect() {
		return m_bDisConnect;
	}

	/**
	 * Closes the main link and every sub-connection.
	 */
	public void clean() {
		m_mainSocket.close();
		synchronized (m_subSockets) {
			for (CTcpSocket socket : m_subSockets.values()) {
				socket.close();
			}
			// Clearing the map after closing means a later removeSubTcpSocket for these channels
			// finds nothing to close again.
			m_subSockets.clear();
		}
	}

	public Afk_dvrdevice_info getDevInfo() {
		return m_devInfo;
	}

	public void updateDeviceInfo(Afk_dvrdevice_info info, String ip, int port, String user, String password) {
		m_devInfo = info;
		m_ip = ip;
		m_port = port;
		m_user = user;
		m_password = password;
	}

	public CTcpSocket getMainSocket() {
		return m_mainSocket;
	}

	public void setConnectStatusListener(ConnectStatusListener listener) {
		m_connectStatusListener = listener;
	}

	public void setSupportSub(boolean bSupportSub) {
		m_bSupportSub = bSupportSub;
	}

	public boolean isSupportSub() {
		return m_bSupportSub;
	}

	public String getDevIp() {
		return m_ip;
	}

	public int getDevPort() {
		return m_port;
	}

	public void addSubTcpSocket(int nChannel, CTcpSocket socket) {
		synchronized (m_subSockets) {
			m_subSockets.put(nChannel, socket);
		}
	}

	/**
	 * Closes the sub-connection stored under nChannel and forgets it.
	 */
	public void removeSubTcpSocket(int nChannel) {
		CTcpSocket socket;
		synchronized (m_subSockets) {
			// The socket is taken out under the lock but closed outside it, so a slow close does
			// not hold up other channel updates.
			socket = m_subSockets.remove(nChannel);
		}
		if (socket != null) {
			socket.close();
		}
	}

	public void setP2PType(int p2pType) {
		m_p2pType = p2pType;
	}

	public void setDeviceCode(String deviceCode) {
		m_deviceCode = deviceCode;
	}

	public String getDeviceCode() {
		return m_deviceCode;
	}

	/**
	 * The device port behind a P2P tunnel and the local port bound to it.
	 */
	public void setM_PortMap(int port, int bindPort) {
		// Index 0 is the device port and index 1 is the bound local port.
		m_portMap = new int[] {port, bindPort};
	}

	public int[] getM_PortMap() {
		return m_portMap;
	}

	/**
	 * -1 until set.
	 */
	public int getInfo(Afk_dvrdevice_info.afk_device_info_type type) {
		Integer value = m_info.get(type);
		return value == null ? -1 : value;
	}

	public void setInfo(Afk_dvrdevice_info.afk_device_info_type type, int value) {
		m_info.put(type, value);
	}
}
