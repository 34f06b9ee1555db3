package com.mm.android.tplayer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Stand-in for the native multicast search library: sends each packet over UDP to the
 * host:port in system property tplayer.multicast (nothing goes to a real multicast group),
 * receives on its own socket until setFlag(false) and hands every datagram to the listener,
 * and calls onSearchFinish(0) once the timeout passes.
 */
public class MulticastClient implements Runnable {
	private final int m_timeout;
	private final DatagramSocket m_socket;
	private MulticastListener m_listener;
	private volatile boolean m_flag = true;

	public MulticastClient(int timeoutMs) {
		m_timeout = timeoutMs;
		DatagramSocket s = null;
		try {
			s = new DatagramSocket(0);
			s.setSoTimeout(50);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		m_socket = s;
	}

	public void setListener(MulticastListener listener, int searchId) {
		m_listener = listener;
		if (m_socket != null) {
			Thread t = new Thread(this, "multicast client " + searchId);
			t.setDaemon(true);
			t.start();
		}
	}

	public void send(byte[] data) {
		String target = System.getProperty("tplayer.multicast");
		if (m_socket == null || target == null || data == null) {
			return;
		}
		int colon = target.lastIndexOf(':');
		try {
			InetSocketAddress to = new InetSocketAddress(target.substring(0, colon),
					Integer.parseInt(target.substring(colon + 1)));
			m_socket.send(new DatagramPacket(data, data.length, to));
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** false stops receiving and closes the socket. */
	public void setFlag(boolean flag) {
		m_flag = flag;
	}

	@Override
	public void run() {
		long finishAt = System.currentTimeMillis() + m_timeout;
		boolean finished = false;
		byte[] buf = new byte[65536];
		while (m_flag) {
			if (!finished && System.currentTimeMillis() >= finishAt) {
				finished = true;
				m_listener.onSearchFinish(0);
				continue;
			}
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				m_socket.receive(p);
			} catch (SocketTimeoutException e) {
				continue;
			} catch (IOException e) {
				break;
			}
			if (m_flag) {
				m_listener.onData(p.getData(), p.getLength(), p.getOffset());
			}
		}
		m_socket.close();
	}
}
