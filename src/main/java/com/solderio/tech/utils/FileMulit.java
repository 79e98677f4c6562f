/*
 * Static helpers for files and folders on external storage. fileIsExists reports true only when
 * storage is mounted and the path exists. getfwSD builds two nested folders under the external
 * storage root and returns the inner folder's path, or an empty string when storage is not
 * mounted. renameFile renames a file within one directory, printing a message instead when the
 * names match or the target already exists. The static file field keeps the inner folder from the
 * most recent getfwSD call.
 */
package com.solderio.tech.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileMulit {

	/**
	 * 检测sd卡上的文件是否存在
	 * 
	 * @param context
	 *            上下文
	 * @param imageFilePath
	 *            文件绝对路径
	 * @return true为存在，否则是不存在
	 */
	public static boolean fileIsExists(Context context, String imageFilePath) {
		// The flag stays false when storage is not mounted, the path is missing, or any exception
		// is thrown and swallowed.
		boolean flags = false;
		try {
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				File f = new File(imageFilePath);
				if (f.exists())
					flags = true;
			}
		} catch (Exception e) {

		}
		return flags;
	}

	static File file;

	/* 创建文件夹及文件 */
	/**
	 * @param_name FirstFolder 第一层文件的名称
	 * @param_name SecondFolder 第二层文件的名称
	 * @return 第二层文件夹的路径，存储卡不可用时为空字符串
	 */
	public static String getfwSD(Context context, String FirstFolder, String SecondFolder) {
		String First_PATH, Second_PATH;
		String filepath;
		// For folders "a" and "b", Second_PATH is root + "/a/b/", and the returned File string
		// drops the trailing separator, giving root + "/a/b".
		First_PATH = Environment.getExternalStorageDirectory() + File.separator
				+ FirstFolder + File.separator; // 获得第一文件夹的路径
		/** 获得第二文件夹的路径 */
		Second_PATH = First_PATH + SecondFolder + File.separator;
		/** 获得存储卡的状态 */
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (!sdCardExist) {
			filepath = "";
			return filepath;
		} else {
			File first_file = new File(First_PATH);
			/** 判断第一文件夹是否存在 */
			if (!first_file.exists()) {
				// mkdir creates only one level, which is why the outer folder is made before the
				// inner one.
				first_file.mkdir();
			}
			/** 判断第二文件夹是否存在 */
			file = new File(Second_PATH);
			if (!file.exists()) {
				file.mkdir();
			}
			if (file == null)
				filepath = "";
			else
				filepath = file.toString();
			return filepath;
		}
	}

	/**
	 * @param path
	 *            需要修改的文件名所在的地址
	 * @param oldname
	 *            旧文件名
	 * @param newname
	 *            新文件名
	 */
	public static void renameFile(String path, String oldname, String newname) {
		if (!oldname.equals(newname)) {// 新的文件名和以前文件名不同时,才有必要进行重命名
			// Names are joined with "/", so path "/x" and name "a.txt" give "/x/a.txt", and path
			// should not end with a separator.
			File oldfile = new File(path + "/" + oldname);
			File newfile = new File(path + "/" + newname);
			if (oldfile.exists()) {// 若在该目录下已经有一个文件和新文件名相同，则不允许重命名
				if (newfile.exists()) {
					System.out.println(newname + "已经存在！");
				} else {
					// Reached only when the old file exists and no file has the new name, so an
					// existing file is never overwritten.
					oldfile.renameTo(newfile);
				}
			}
		} else {
			System.out.println("新文件名和旧文件名相同...");
		}
	}
}
