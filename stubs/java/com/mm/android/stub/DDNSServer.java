package com.mm.android.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * DDNS service stand-in: an HTTP server on 127.0.0.1 answering GET /device?domain=NAME or
 * /device?serial=SN with {"port", "p2pType", "serial"} of a registered device stand-in, 404 for
 * an unknown one. Point the SDK at it with the system property ddns.server.
 */
public class DDNSServer {
	private static final List<StubDevice> s_devices = new CopyOnWriteArrayList<StubDevice>();
	private static HttpServer s_server;

	static void register(StubDevice device) {
		s_devices.add(device);
	}

	static void unregister(StubDevice device) {
		s_devices.remove(device);
	}

	/**
	 * Starts the service once and returns its host:port.
	 */
	public static synchronized String start() throws IOException {
		if (s_server == null) {
			s_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			s_server.createContext("/device", DDNSServer::handle);
			s_server.start();
		}
		return "127.0.0.1:" + s_server.getAddress().getPort();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String[] query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8).split("[=&]");
		byte[] body = new byte[0];
		int status = 404;
		for (StubDevice device : s_devices) {
			JSONObject s = device.state;
			if (("domain".equals(query[0]) && query[1].equals(s.optString("domain")))
					|| ("serial".equals(query[0]) && query[1].equalsIgnoreCase(s.optString("serial")))) {
				try {
					body = new JSONObject().put("port", device.port()).put("p2pType", s.optInt("p2pType"))
							.put("serial", s.optString("serial")).toString().getBytes(StandardCharsets.UTF_8);
					status = 200;
				} catch (JSONException e) {
					status = 500;
				}
				break;
			}
		}
		exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
