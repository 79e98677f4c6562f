/*
 * Deletes a directory tree recursively, depth first.
 */
package com.solderio.tech.utils;

import java.io.File;

public class FileUtil {

	/**
	 * 删除目录及其下所有文件，目录不存在时返回false
	 */
	public static boolean deleteDirectory(String path) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			return false;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Subdirectories are emptied before their own removal, since File.delete fails
					// on a non-empty directory. Failed deletions inside the tree are not reported
					// separately.
					deleteDirectory(file.getAbsolutePath());
				} else {
					file.delete();
				}
			}
		}
		// The result reports only whether the top directory itself was removed.
		return dir.delete();
	}
}
