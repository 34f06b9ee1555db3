/*
 * Builds the global.login call. Set the username, password, random, OEM string and cloud flag
 * before Serialize, because fill copies them into params only then. A field left null is left out,
 * since org.json's put with a null value removes the key.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.json.JsonRequest;

public class LoginRequest extends JsonRequest {
	public String m_strOEM;
	public boolean mBCloudLogin;
	private String m_username;
	private String m_password;
	private String m_random;

	public LoginRequest() {
		super("global.login");
	}

	public void setUsername(String username) {
		m_username = username;
	}

	public void setPassword(String password) {
		m_password = password;
	}

	public void setRandom(String random) {
		m_random = random;
	}

	@Override
	protected void fill() {
		put("user", m_username).put("password", m_password).put("random", m_random)
				.put("oem", m_strOEM).put("cloud", mBCloudLogin);
	}
}
