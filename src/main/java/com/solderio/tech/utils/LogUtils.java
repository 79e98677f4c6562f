/*
 * Each method forwards to android.util.Log at the matching level under one fixed tag. The caller's
 * tag is prefixed to the message, and the LOGGER constant gates every call.
 */
package com.solderio.tech.utils;

import android.util.Log;

public class LogUtils {
	/** 是否开启LOGGER，发布release的时候将其置为false即可  **/
	private static final boolean LOGGER = true; // 调试开关
	private static final String TAG = "LogUtils";

	public static void v(String tag, String msg) {
		// For example, v("Main", "hi") logs "Main-->hi" at verbose level under the tag "LogUtils".
		if (LOGGER) Log.v(TAG, tag + "-->" + msg);
	}

	public static void d(String tag, String msg) {
		if (LOGGER) Log.d(TAG, tag + "-->" + msg);
	}

	public static void i(String tag, String msg) {
		if (LOGGER) Log.i(TAG, tag + "-->" + msg);
	}

	public static void w(String tag, String msg) {
		if (LOGGER) Log.w(TAG, tag + "-->" + msg);
	}

	public static void e(String tag, String msg) {
		if (LOGGER) Log.e(TAG, tag + "-->" + msg);
	}

	
	
	public static void e(String tag, String msg, Throwable tr) {
		if (LOGGER) Log.e(TAG, tag + "-->" + msg, tr);
	}
}
