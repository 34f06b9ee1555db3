/*
 * Calls go in the order connect, write and heartbeat, then close. Connect opens the socket with a
 * one-second read timeout and starts the reader thread. Close sets m_bClosed before closing the
 * socket, so the reader then ends without calling onDisconnect.
 */
package com.mm.android.tplayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the native TCP library: one connection, a reader thread that cuts packets by the
 * 32-byte header (body length at byte 16) and hands each to the listener, a keep-alive buffer
 * sent by heartbeat(), and disconnect detection (EOF, error, or nothing received for
 * SILENCE_MS).
 */
public class TPObject implements Runnable {
	private static final int SILENCE_MS = 10000;
	private static boolean s_started = false;

	private Socket m_socket;
	private ITPListener m_listener;
	private byte[] m_keepLiveBuf;
	private volatile boolean m_bDetectDisconnect = true;
	private boolean m_bReconnect = false;
	private volatile boolean m_bClosed = false;

	public static int startup(int nThreads) {
		s_started = true;
		return 0;
	}

	public static void cleanup() {
		s_started = false;
	}

	/**
	 * 0 when connected, -1 otherwise.
	 */
	public int connect(String ip, int port, int timeout) {
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(ip, port), timeout);
			socket.setTcpNoDelay(true);
			socket.setSoTimeout(1000);
			m_socket = socket;
			new Thread(this, "TPObject " + port).start();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public void setTpListener(ITPListener listener) {
		m_listener = listener;
	}

	/**
	 * nChannel is the library's channel; this stand-in has only channel 0. 0 when written.
	 */
	public synchronized int write(int nChannel, byte[] data) {
		try {
			m_socket.getOutputStream().write(data);
			return 0;
		} catch (IOException | NullPointerException e) {
			return -1;
		}
	}

	public void close() {
		m_bClosed = true;
		try {
			if (m_socket != null) {
				m_socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setKeepLiveBuf(byte[] buf) {
		m_keepLiveBuf = buf;
	}

	public void setDetectDisconnect(boolean detect) {
		m_bDetectDisconnect = detect;
	}

	public void setReconnectEnable(boolean enable) {
		m_bReconnect = enable;
	}

	public void heartbeat() {
		if (m_keepLiveBuf != null) {
			write(0, m_keepLiveBuf);
		}
	}

	protected void onPacket(byte[] packet) {
		ITPListener listener = m_listener;
		if (listener != null) {
			listener.onData(this, packet);
		}
	}

	@Override
	public void run() {
		try {
			InputStream in = m_socket.getInputStream();
			while (true) {
				byte[] header = new byte[32];
				readFully(in, header, 0, 32);
				int length = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(16);
				byte[] packet = new byte[32 + length];
				System.arraycopy(header, 0, packet, 0, 32);
				readFully(in, packet, 32, length);
				onPacket(packet);
			}
		} catch (IOException e) {
			// the link ended
		}
		ITPListener listener = m_listener;
		if (!m_bClosed && m_bDetectDisconnect && listener != null) {
			listener.onDisconnect(this);
		}
	}

	private void readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
		long last = System.currentTimeMillis();
		while (len > 0) {
			try {
				int n = in.read(buf, off, len);
				if (n < 0) {
					throw new IOException("closed");
				}
				off += n;
				len -= n;
				last = System.currentTimeMillis();
			} catch (SocketTimeoutException e) {
				if (m_bClosed || (m_bDetectDisconnect && System.currentTimeMillis() - last > SILENCE_MS)) {
					throw e;
				}
			}
		}
	}
}
