/*
 * Downloads a remote file in byte ranges, one per thread, using HTTP Range requests that write
 * into their own slots of a preallocated local file. Call getDownloaderInfors first to load or
 * create the ranges, then download, and pause to stop. After each chunk, a thread writes to the
 * file, stores its new completed size through Dao and posts a progress message, so a later resume
 * continues each range where it stopped.
 */
package com.solderio.tech.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.solderio.tech.db.Dao;
import com.solderio.tech.entity.DownloadInfo;
import com.solderio.tech.entity.LoadInfo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程断点下载：文件按线程数分成若干字节区间，每个线程用Range请求下载自己的区间，
 * 进度保存在Dao中，暂停后再次下载从保存的进度继续
 */
public class Downloader {
	private String urlstr;
	private String localfile;
	private int threadcount;
	private Handler mHandler;
	private Dao dao;
	private int fileSize;
	private List<DownloadInfo> infos;
	private List<Thread> threads = new ArrayList<Thread>();
	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	/**
	 * The field is volatile so the download loops see a change made by pause on another thread
	 * without locking.
	 */
	private volatile int state = INIT;

	public Downloader(String urlstr, String localfile, int threadcount, Context context, Handler mHandler) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.mHandler = mHandler;
		dao = Dao.getInstance(context);
	}

	/** 有下载线程仍在运行 */
	public boolean isdownloading() {
		// This counts as downloading only while state is DOWNLOADING and at least one thread is
		// alive. Once every range is done, state stays DOWNLOADING but this returns false.
		if (state == DOWNLOADING) {
			for (Thread thread : threads) {
				if (thread.isAlive()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 第一次下载时取得文件大小、建立本地文件并划分区间存入数据库，否则读取保存的区间
	 */
	public LoadInfo getDownloaderInfors() {
		infos = dao.getInfos(urlstr);
		// An empty result means this URL has no saved ranges, so this is the first download.
		if (infos.isEmpty()) {
			if (!init()) {
				return null;
			}
			// Example: fileSize 1000 with 3 threads gives range 333, so thread 0 gets bytes 0-332,
			// thread 1 gets 333-665 and the last thread gets 666-999.
			int range = fileSize / threadcount;
			for (int i = 0; i < threadcount - 1; i++) {
				infos.add(new DownloadInfo(i, i * range, (i + 1) * range - 1, 0, urlstr));
			}
			// The last range always ends at fileSize - 1, so the bytes dropped by the integer
			// division are added to it. Here that is byte 999.
			infos.add(new DownloadInfo(threadcount - 1, (threadcount - 1) * range, fileSize - 1, 0, urlstr));
			dao.saveInfos(infos);
			return new LoadInfo(fileSize, 0, urlstr);
		}
		// On resume the total is rebuilt from the saved inclusive ranges (0-332 counts as 333
		// bytes) rather than asked of the server again.
		int size = 0;
		int compeleteSize = 0;
		for (DownloadInfo info : infos) {
			compeleteSize += info.getCompeleteSize();
			size += info.getEndPos() - info.getStartPos() + 1;
		}
		return new LoadInfo(size, compeleteSize, urlstr);
	}

	/** 取得文件大小并建立同样大小的本地文件 */
	private boolean init() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urlstr).openConnection();
			connection.setConnectTimeout(5000);
			// HEAD returns only the headers, so Content-Length is read without transferring the
			// body.
			connection.setRequestMethod("HEAD");
			fileSize = connection.getContentLength();
			connection.disconnect();
			// getContentLength gives -1 when the length is unknown. Zero or unknown leaves nothing
			// to split, so no ranges are created and null is returned.
			if (fileSize <= 0) {
				return false;
			}
			File file = new File(localfile);
			// The file is preallocated to its full length so each thread can seek to its own
			// offset and write independently. Mode "rwd" writes content through to the device
			// synchronously.
			RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
			accessFile.setLength(fileSize);
			accessFile.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 为每个未完成的区间启动一个下载线程 */
	public void download() {
		// Nothing starts before getDownloaderInfors has loaded infos, or while threads are still
		// running, so a repeated call does not start a second set of threads.
		if (infos == null || isdownloading()) {
			return;
		}
		state = DOWNLOADING;
		threads.clear();
		for (DownloadInfo info : infos) {
			// Only ranges with bytes left get a thread. For example, start 0, end 332 and 333
			// bytes done gives 333 > 332, so that range is skipped.
			if (info.getStartPos() + info.getCompeleteSize() <= info.getEndPos()) {
				Thread thread = new MyThread(info);
				threads.add(thread);
				thread.start();
			}
		}
	}

	/** 暂停：各线程写完当前数据块后停止 */
	public void pause() {
		// Threads check state before each read, so they stop after the chunk in progress. join
		// makes pause block its caller until every thread has exited.
		state = PAUSE;
		for (Thread thread : threads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
		}
	}

	private class MyThread extends Thread {
		private DownloadInfo info;

		public MyThread(DownloadInfo info) {
			this.info = info;
		}

		@Override
		public void run() {
			int threadId = info.getThreadId();
			int compeleteSize = info.getCompeleteSize();
			// The request resumes at the first byte not yet written. A range starting at 333 with
			// 100 bytes done asks for 433 onward.
			int startPos = info.getStartPos() + compeleteSize;
			HttpURLConnection connection = null;
			RandomAccessFile randomAccessFile = null;
			InputStream is = null;
			try {
				connection = (HttpURLConnection) new URL(urlstr).openConnection();
				connection.setConnectTimeout(5000);
				// The Range header end is inclusive, which matches endPos.
				connection.setRequestProperty("Range", "bytes=" + startPos + "-" + info.getEndPos());
				randomAccessFile = new RandomAccessFile(localfile, "rwd");
				// The file position is moved to the requested start so the response bytes land at
				// their own offsets.
				randomAccessFile.seek(startPos);
				is = connection.getInputStream();
				byte[] buffer = new byte[4096];
				int length;
				// The state check comes before the read, so no more data is read once pause has
				// changed the state.
				while (state == DOWNLOADING && (length = is.read(buffer)) != -1) {
					randomAccessFile.write(buffer, 0, length);
					compeleteSize += length;
					info.setCompeleteSize(compeleteSize);
					// Saving after every chunk keeps the stored size within one chunk of what is
					// on disk.
					dao.updateInfos(threadId, compeleteSize, urlstr);
					Message message = Message.obtain();
					// what 1 and obj urlstr tell the handler which download a message belongs to.
					// arg1 carries this chunk's byte count, not the running total.
					message.what = 1;
					message.obj = urlstr;
					message.arg1 = length;
					mHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This cleanup runs whether the loop ended by pause, by end of stream or by an
				// exception, so the file and connection are always released.
				try {
					if (is != null) {
						is.close();
					}
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
