package com.mm.android.ddns;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Asks the DDNS service (system property ddns.server, host:port) for a device by domain name or
 * serial number; its answer is JSON.
 */
public class DDNSHelper {
	private static DDNSHelper m_instance = null;

	public static synchronized DDNSHelper getInstance() {
		if (m_instance == null) {
			m_instance = new DDNSHelper();
		}
		return m_instance;
	}

	/**
	 * Null when the service does not know the serial.
	 */
	public DDNSDevice getDeviceBySequence(int type, String sn) {
		return query("serial=" + encode(sn) + "&type=" + type);
	}

	/**
	 * Null when the service does not know the name.
	 */
	public DDNSDevice getDeviceByDomainName(String domainName) {
		return query("domain=" + encode(domainName));
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private DDNSDevice query(String query) {
		String server = System.getProperty("ddns.server");
		if (server == null) {
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + server + "/device?" + query).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
			}
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			DDNSDevice device = new DDNSDevice();
			device.p2pType = json.optInt("p2pType");
			device.devSequence = json.optString("serial");
			device.port = json.getInt("port");
			return device;
		} catch (IOException | org.json.JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
