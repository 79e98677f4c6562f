/*
 * Answers connectivity questions from the system ConnectivityManager. One method asks about
 * whichever network is active, and two ask whether a specific transport type is connected, whether
 * or not it is the active one.
 */
package com.solderio.tech.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态判断
 */
public class NetStateHelpers {

	/** 是否有可用的网络连接 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getManager(context).getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, and it is reported as not
		// connected.
		return info != null && info.isConnected();
	}

	/** Wi-Fi是否已连接 */
	public static boolean isWifiAvailable(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	/** 移动网络是否已连接 */
	public static boolean isMobileConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnected(Context context, int type) {
		// getNetworkInfo returns null when the device has no such transport (for example no mobile
		// radio), and that counts as not connected.
		NetworkInfo info = getManager(context).getNetworkInfo(type);
		return info != null && info.isConnected();
	}

	private static ConnectivityManager getManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
