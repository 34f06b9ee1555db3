/*
 * Devices share one static socket and list: register opens the socket through port() before adding
 * the device, and a single daemon thread reads each datagram's 32-byte little-endian header (body
 * length at byte 16, sequence at byte 4) and offers the JSON body to every listed device in turn.
 * Each device's challenge random stays in s_randoms until the digest step takes it or unregister
 * drops it.
 */
package com.mm.android.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The UDP discovery side of the device stand-ins (stands in for the LAN multicast group): one
 * socket on 127.0.0.1 (port() is what tplayer.multicast should name) hands every datagram to
 * each started StubDevice, which answers the sender with a section-2 packet:
 * deviceDiscovery.search gets client.notifyDevInfo, deviceDiscovery.setConfig for its MAC gets
 * client.notifyCfgChange (first step a challenge, second step checks the digest and applies
 * the new address). A device with state.silent answers nothing.
 */
public class StubDiscovery {
	private static final List<StubDevice> s_devices = new CopyOnWriteArrayList<StubDevice>();
	private static final Map<StubDevice, String> s_randoms = new ConcurrentHashMap<StubDevice, String>();
	private static DatagramSocket s_socket;

	/** The UDP port of 127.0.0.1 the stand-ins listen on; opened on first use. */
	public static synchronized int port() throws IOException {
		if (s_socket == null) {
			s_socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
			Thread t = new Thread(StubDiscovery::receiveLoop, "stub discovery");
			t.setDaemon(true);
			t.start();
		}
		return s_socket.getLocalPort();
	}

	static void register(StubDevice device) throws IOException {
		port();
		s_devices.add(device);
	}

	static void unregister(StubDevice device) {
		s_devices.remove(device);
		s_randoms.remove(device);
	}

	private static void receiveLoop() {
		byte[] buf = new byte[65536];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				s_socket.receive(p);
			} catch (IOException e) {
				return;
			}
			if (p.getLength() < 32) {
				continue;
			}
			ByteBuffer h = ByteBuffer.wrap(buf, 0, p.getLength()).order(ByteOrder.LITTLE_ENDIAN);
			int length = h.getInt(16);
			if (length < 0 || length > p.getLength() - 32) {
				continue;
			}
			for (StubDevice device : s_devices) {
				try {
					JSONObject call = new JSONObject(new String(buf, 32, length, StandardCharsets.UTF_8));
					JSONObject notice = answer(device, call.optString("method"), call.optJSONObject("params"));
					if (notice != null) {
						send(h.getInt(4), notice, p.getSocketAddress());
					}
				} catch (JSONException | IOException e) {
					// not a call this stand-in understands
				}
			}
		}
	}

	private static void send(int seq, JSONObject notice, SocketAddress to) throws IOException {
		byte[] body = notice.toString().getBytes(StandardCharsets.UTF_8);
		ByteBuffer b = ByteBuffer.allocate(32 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put(0, (byte) 1).putInt(4, seq).putInt(16, body.length);
		b.position(32);
		b.put(body);
		s_socket.send(new DatagramPacket(b.array(), b.capacity(), to));
	}

	private static JSONObject answer(StubDevice device, String method, JSONObject p) throws JSONException {
		JSONObject state = device.state;
		synchronized (device) {
			if (state.optBoolean("silent")) {
				return null;
			}
			JSONObject lan = state.getJSONObject("lan");
			if (method.equals("deviceDiscovery.search")) {
				JSONObject info = new JSONObject(lan.toString()).put("mac", state.getString("mac"));
				return new JSONObject().put("method", "client.notifyDevInfo").put("params", new JSONObject().put("deviceInfo", info));
			}
			JSONObject info = p == null ? null : p.optJSONObject("deviceInfo");
			if (!method.equals("deviceDiscovery.setConfig") || info == null || !state.getString("mac").equals(info.optString("mac"))) {
				return null;
			}
			JSONObject result = new JSONObject();
			JSONObject users = state.getJSONObject("users");
			boolean passwordSet = false;
			for (java.util.Iterator<String> it = users.keys(); it.hasNext();) {
				passwordSet |= !users.getJSONObject(it.next()).optString("password").isEmpty();
			}
			boolean ok = !passwordSet;
			if (!p.has("digest") && passwordSet) {
				String random = String.valueOf(System.nanoTime());
				s_randoms.put(device, random);
				result.put("encryption", "MD5").put("random", random).put("realm", state.getString("realm"));
			} else if (passwordSet) {
				String name = p.optString("user");
				JSONObject user = users.optJSONObject(name);
				String random = s_randoms.remove(device);
				ok = user != null && random != null && p.getString("digest").equals(StubDevice.md5(name + ":" + random + ":"
						+ StubDevice.md5(name + ":" + state.getString("realm") + ":" + user.optString("password"))));
			}
			if (ok) {
				for (String key : new String[] { "ip", "submask", "gateway", "port" }) {
					if (info.has(key)) {
						lan.put(key, info.get(key));
					}
				}
			}
			return new JSONObject().put("method", "client.notifyCfgChange").put("mac", state.getString("mac"))
					.put("params", result.put("result", ok));
		}
	}
}
