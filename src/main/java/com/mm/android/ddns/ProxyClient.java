package com.mm.android.ddns;

import com.mm.android.dhproxy.client.DHProxyClient;

/**
 * A P2P proxy client of one server type (1 China, 2 overseas) and whether it is initialised.
 */
public class ProxyClient {
	private int m_type;
	private DHProxyClient m_proxyClient;
	private boolean m_bInit = false;

	public ProxyClient(int type, DHProxyClient proxyClient) {
		m_type = type;
		m_proxyClient = proxyClient;
	}

	public int getType() {
		return m_type;
	}

	public DHProxyClient getProxyClient() {
		return m_proxyClient;
	}

	public boolean isInit() {
		return m_bInit;
	}

	public void setInit(boolean bInit) {
		m_bInit = bInit;
	}
}
