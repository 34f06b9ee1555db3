package com.mm.android.avnetsdk.module.device;

import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.operate.CEvent;
import com.mm.android.tplayer.TPObject;

/**
 * A device link. A sub-connection's register ack (command 2) is kept in m_registerAck and
 * signalled on m_registerEvent; every other packet goes to the listener.
 */
public class CTcpSocket extends TPObject {
	public int m_channel;
	public CEvent m_registerEvent = new CEvent();
	public byte[] m_registerAck = new byte[32];

	@Override
	protected void onPacket(byte[] packet) {
		if (packet[0] == 2) {
			synchronized (m_registerEvent) {
				m_registerAck = packet;
				m_registerEvent.setEvent();
				m_registerEvent.notifyAll();
			}
		} else {
			super.onPacket(packet);
		}
	}

	/**
	 * Null when every one of tries attempts fails; spanMs passes between attempts.
	 */
	public static CTcpSocket connectWithRetry(String ip, int port, int tries, int spanMs) {
		for (int i = 0; i < tries; i++) {
			CTcpSocket socket = new CTcpSocket();
			if (socket.connect(ip, port, CManager.instance().getNetWorkParam().nConnTime) == 0) {
				return socket;
			}
			try {
				Thread.sleep(spanMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
