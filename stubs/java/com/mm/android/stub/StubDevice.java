package com.mm.android.stub;

import com.mm.android.dhproxy.client.DHProxyClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Device stand-in: a DVR/NVR on 127.0.0.1 that speaks the SDK's wire protocol (32-byte
 * little-endian header, JSON body) and answers from its JSON state (stubs/device.json), which
 * it changes as a device would. It registers its domain and serial with the DDNS stand-in and
 * its serial with the P2P relay stand-in. state.refuse maps a method to the code it is refused
 * with; state.silent makes it answer nothing. Started stand-ins also answer LAN discovery over UDP
 * (StubDiscovery).
 */
public class StubDevice {
	public final JSONObject state;
	public final AtomicInteger keepAlives = new AtomicInteger();
	public final AtomicInteger subConnections = new AtomicInteger();
	public final AtomicInteger logouts = new AtomicInteger();
	private final List<Socket> m_clients = new CopyOnWriteArrayList<Socket>();
	private ServerSocket m_server;
	private int m_nextSession = 1000;
	private final StubPlayback m_playback = new StubPlayback(this);

	public StubDevice(JSONObject state) {
		this.state = state;
	}

	public static JSONObject loadState() throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/device.json")), StandardCharsets.UTF_8));
	}

	/**
	 * Listens on a free port of 127.0.0.1 and returns it.
	 */
	public int start() throws IOException {
		m_server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(this::acceptLoop, "stub device").start();
		DDNSServer.register(this);
		DHProxyClient.register(state.optString("serial"), true);
		StubDiscovery.register(this);
		return port();
	}

	public int port() {
		return m_server.getLocalPort();
	}

	public void stop() throws IOException {
		DDNSServer.unregister(this);
		DHProxyClient.register(state.optString("serial"), false);
		StubDiscovery.unregister(this);
		m_server.close();
		dropClients();
	}

	/** Closes every client link, as a device that went away. */
	public void dropClients() throws IOException {
		for (Socket s : m_clients) {
			s.close();
		}
		m_clients.clear();
	}

	private void acceptLoop() {
		try {
			while (true) {
				Socket client = m_server.accept();
				m_clients.add(client);
				new Thread(() -> serve(client), "stub client").start();
			}
		} catch (IOException e) {
			// stopped
		}
	}

	/** One client link; random is the digest challenge sent on it, if any. */
	class Link {
		final OutputStream out;
		String random;

		Link(OutputStream out) {
			this.out = out;
		}

		synchronized void send(int command, int seq, int result, int session, int connectID, byte[] body) throws IOException {
			ByteBuffer b = ByteBuffer.allocate(32 + body.length).order(ByteOrder.LITTLE_ENDIAN);
			b.put(0, (byte) command).putInt(4, seq).put(8, (byte) result).putInt(12, session)
					.putInt(16, body.length).putInt(20, connectID);
			b.position(32);
			b.put(body);
			out.write(b.array());
		}
	}

	private void serve(Socket client) {
		try (InputStream in = client.getInputStream()) {
			Link link = new Link(client.getOutputStream());
			while (true) {
				byte[] header = in.readNBytes(32);
				if (header.length < 32) {
					break;
				}
				ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
				byte[] body = in.readNBytes(h.getInt(16));
				if (state.optBoolean("silent")) {
					continue;
				}
				int seq = h.getInt(4);
				if (header[0] == 2) {
					subConnections.incrementAndGet();
					m_playback.register(h.getInt(20), link);
					if (state.has("subAck")) {
						link.send(2, seq, state.optInt("subAck"), h.getInt(12), h.getInt(20), new byte[0]);
					}
				} else if (header[0] == 1) {
					JSONObject call = new JSONObject(new String(body, StandardCharsets.UTF_8));
					JSONObject reply;
					try {
						reply = answer(call.getString("method"), call.optJSONObject("params"), link);
					} catch (JSONException e) {
						reply = reply(2, false, null);
					}
					if (reply != null) {
						link.send(1, seq, 0, h.getInt(12), 0, reply.toString().getBytes(StandardCharsets.UTF_8));
					}
				}
			}
		} catch (IOException | JSONException e) {
			// link closed
		}
		m_clients.remove(client);
	}

	private static JSONObject reply(int code, boolean result, JSONObject params) throws JSONException {
		return new JSONObject().put("code", code).put("result", result).put("params", params == null ? new JSONObject() : params);
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The reply to one call, or null for calls that get none.
	 */
	synchronized JSONObject answer(String method, JSONObject p, Link link) throws JSONException {
		if (p == null) {
			p = new JSONObject();
		}
		JSONObject refuse = state.optJSONObject("refuse");
		if (refuse != null && refuse.has(method)) {
			return reply(refuse.getInt(method), false, null);
		}
		JSONObject info = state.getJSONObject("deviceInfo");
		JSONObject configs = state.getJSONObject("configs");
		String target = p.optString("target");
		switch (method) {
		case "global.login":
			return login(p, link);
		case "global.logout":
			logouts.incrementAndGet();
			return null;
		case "global.keepAlive":
			keepAlives.incrementAndGet();
			return reply(0, true, null);
		case "system.getInfo":
			return reply(0, true, new JSONObject().put("info", systemInfo(p.optInt("type"), p.optString("value", null), info)));
		case "system.listMethod":
			return reply(0, true, new JSONObject().put("methods", state.getJSONArray("methods")));
		case "configManager.getMemberNames":
			return reply(0, true, new JSONObject().put("names", configs.names()));
		case "configManager.getConfig": {
			Object table = configs.opt(p.optString("name"));
			if (table instanceof JSONArray && p.optInt("channel") >= 0) {
				table = ((JSONArray) table).opt(p.optInt("channel"));
			}
			return table == null ? reply(1, false, null) : reply(0, true, new JSONObject().put("table", table));
		}
		case "configManager.setConfig": {
			Object table = configs.opt(p.getString("name"));
			if (table instanceof JSONArray && p.optInt("channel") >= 0) {
				((JSONArray) table).put(p.getInt("channel"), p.get("table"));
			} else {
				configs.put(p.getString("name"), p.get("table"));
			}
			return reply(0, true, null);
		}
		case "config.getBinary": {
			String data = state.getJSONObject("binary").optString(String.valueOf(p.optInt("type")), null);
			return data == null ? reply(1, false, null) : reply(0, true, new JSONObject().put("data", data));
		}
		case "config.setBinary":
			state.getJSONObject("binary").put(String.valueOf(p.optInt("type")), p.getString("data"));
			return reply(0, true, null);
		case "accessControl.openDoor":
			state.getJSONArray("doorsOpened").put(target);
			return reply(0, true, null);
		case "accessControl.attachCallState":
		case "accessControl.detachCallState":
			state.getJSONObject("subscriptions").put(target, method.equals("accessControl.attachCallState"));
			return reply(0, true, null);
		case "accessControl.getCallState":
		case "accessControl.disconnect": {
			JSONObject call = state.getJSONObject("calls").optJSONObject(target);
			if (call == null || call.optInt("callID") != p.optInt("callID")) {
				return reply(1, false, null);
			}
			if (method.endsWith("disconnect")) {
				call.put("state", "Hangup");
			}
			return reply(0, true, new JSONObject().put("callState", call.getString("state")));
		}
		case "wlan.getConfig":
			return reply(0, true, new JSONObject().put("config", state.getJSONObject("wlan")));
		case "wlan.search":
			return reply(0, true, new JSONObject().put("config", state.getJSONObject("wlanNetworks")));
		case "wlan.setConfig":
			state.put("wlan", new JSONObject(p.getString("content")));
			return reply(0, true, null);
		case "playback.start":
		case "playback.pause":
		case "playback.stop": {
			int code = m_playback.call(method, p);
			return reply(code, code == 0, null);
		}
		case "mediaFileFind.find":
			return reply(0, true, new JSONObject().put("files", findRecords(p)));
		default:
			return reply(1, false, null);
		}
	}

	private JSONObject login(JSONObject p, Link link) throws JSONException {
		JSONObject user = state.getJSONObject("users").optJSONObject(p.optString("user"));
		if (user == null) {
			return reply(2, false, null);
		}
		String name = p.optString("user");
		String password = user.getString("password");
		if (user.optBoolean("digest")) {
			if (link.random == null) {
				link.random = String.valueOf(System.nanoTime());
				return reply(13, true, new JSONObject().put("realm", state.getString("realm")).put("random", link.random));
			}
			password = md5(name + ":" + link.random + ":" + md5(name + ":" + state.getString("realm") + ":" + password));
		}
		if (!password.equals(p.optString("password"))) {
			return reply(1, false, null);
		}
		return reply(state.optInt("loginCode"), true, new JSONObject().put("sessionId", m_nextSession++)
				.put("quickConfig", state.optInt("quickConfig")).put("deviceInfo", state.getJSONObject("deviceInfo")));
	}

	private Object systemInfo(int type, String value, JSONObject info) throws JSONException {
		switch (type) {
		case 1:
			return new JSONObject().put("alarmIn", info.getInt("alarmIn")).put("alarmOut", info.getInt("alarmOut"));
		case 8:
			return state.getString("version");
		case 25:
			return new JSONObject().put("newA5Query", state.optInt("newA5Query"));
		case 26:
			return value == null ? state.optBoolean("f5Config") : state.getJSONObject("deviceFun");
		default:
			return null;
		}
	}

	/**
	 * The channel's records that end after start, sorted by end, at most 16.
	 */
	private JSONArray findRecords(JSONObject p) throws JSONException {
		List<JSONObject> found = new java.util.ArrayList<JSONObject>();
		JSONArray records = state.getJSONArray("records");
		for (int i = 0; i < records.length(); i++) {
			JSONObject r = records.getJSONObject(i);
			if (r.getInt("channel") == p.optInt("channel") && r.getLong("end") > p.optLong("start")) {
				found.add(r);
			}
		}
		found.sort((a, b) -> Long.compare(a.optLong("end"), b.optLong("end")));
		return new JSONArray(found.subList(0, Math.min(16, found.size())));
	}
}
