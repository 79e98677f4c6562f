/*
 * Immutable total size and downloaded byte count for one download. urlstring is stored but has no
 * getter.
 */
package com.solderio.tech.entity;

/**
 * 下载任务的总大小和已完成大小
 */
public class LoadInfo {
	private int fileSize;
	private int complete;
	private String urlstring;

	public LoadInfo(int fileSize, int complete, String urlstring) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.urlstring = urlstring;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}
}
