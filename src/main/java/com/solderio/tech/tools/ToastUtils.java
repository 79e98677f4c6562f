/*
 * Shows a short toast. Toast.makeText needs a thread with a Looper, normally the main thread.
 */
package com.solderio.tech.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/** 短时间显示Toast */
	public static void showShort(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
