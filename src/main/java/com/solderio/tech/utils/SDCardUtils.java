/*
 * Returns the absolute path of the primary external storage directory.
 */
package com.solderio.tech.utils;

import android.os.Environment;

public class SDCardUtils {

	/** 外部存储根目录 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
