package com.mm.android.dhproxy.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the P2P tunnel client. The relay is a registry in this process that device
 * stand-ins join with register(serial); serials match without regard to case. addPort opens a
 * local TCP port that forwards to the device's port on this machine. Ready (status 3) as soon
 * as init returns true, and a port is ready as soon as addPort returns.
 */
public class DHProxyClient {
	private static final Set<String> s_relay = new HashSet<String>();
	private boolean m_bInit = false;
	private final Map<Integer, ServerSocket> m_ports = new HashMap<Integer, ServerSocket>();

	public static synchronized void register(String serial, boolean online) {
		if (online) {
			s_relay.add(serial.toUpperCase(Locale.ROOT));
		} else {
			s_relay.remove(serial.toUpperCase(Locale.ROOT));
		}
	}

	private static synchronized boolean known(String serial) {
		return s_relay.contains(serial.toUpperCase(Locale.ROOT));
	}

	public boolean init(String serverIp, int serverPort, String key) {
		m_bInit = serverIp != null && key != null;
		return m_bInit;
	}

	public synchronized void exit() {
		for (ServerSocket server : m_ports.values()) {
			try {
				server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		m_ports.clear();
		m_bInit = false;
	}

	/** 3 when the link to the relay is up. */
	public int status() {
		return m_bInit ? 3 : 0;
	}

	/** 1 when the relay knows the serial. */
	public int query(String code) {
		return m_bInit && known(code) ? 1 : 0;
	}

	/**
	 * A local port forwarding to devicePort of the device with that serial, or -1.
	 */
	public synchronized int addPort(String code, int devicePort, int localPort) {
		if (query(code) != 1) {
			return -1;
		}
		try {
			ServerSocket server = new ServerSocket(localPort, 50, InetAddress.getLoopbackAddress());
			m_ports.put(server.getLocalPort(), server);
			new Thread(() -> accept(server, devicePort), "tunnel " + code).start();
			return server.getLocalPort();
		} catch (IOException e) {
			return -1;
		}
	}

	/** 1 when the port forwards, 0 otherwise. */
	public synchronized int portStatus(int port) {
		return m_ports.containsKey(port) ? 1 : 0;
	}

	public synchronized void delPort(int port) {
		ServerSocket server = m_ports.remove(port);
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void accept(ServerSocket server, int devicePort) {
		try {
			while (true) {
				Socket client = server.accept();
				Socket device = new Socket(InetAddress.getLoopbackAddress(), devicePort);
				pipe(client, device);
				pipe(device, client);
			}
		} catch (IOException e) {
			// the port was deleted
		}
	}

	private static void pipe(Socket from, Socket to) {
		new Thread(() -> {
			byte[] buf = new byte[8192];
			try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} catch (IOException e) {
				// one side closed
			}
			try {
				from.close();
				to.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
	}
}
