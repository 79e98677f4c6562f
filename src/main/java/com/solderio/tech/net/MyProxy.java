/*
 * Shared holder, created on first request, for a proxy host string and port. Until the setters
 * run, the host is null and the port is 0.
 */
package com.solderio.tech.net;

public class MyProxy {

	private String mProxy = null;
	private int mPort = 0;
	private static MyProxy INSTANCE = null;

	public static MyProxy getInstance() {
		// The first caller creates the instance, and every later caller gets that same object.
		if (INSTANCE == null) {
			INSTANCE = new MyProxy();
		}
		return INSTANCE;
	}

	public void setProxy(String strProxy) {
		mProxy = strProxy;
	}

	public void setPort(int iPort) {
		mPort = iPort;
	}

	public String getProxy() {
		return mProxy;
	}

	public int getPort() {
		return mPort;
	}

}
