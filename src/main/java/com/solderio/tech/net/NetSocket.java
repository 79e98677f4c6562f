/*
 * Builds resource-list request URLs and fetches them. SendData calls onDataStart on the caller's
 * thread and reads the whole response body on a new thread. It then posts exactly one of
 * onDataError or onDataFinish to the main thread. The raw bytes are passed on unchanged, so the
 * callback does the decompression.
 */
package com.solderio.tech.net;

import android.os.Handler;
import android.os.Looper;

import com.solderio.tech.entity.BaseEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 资源服务器请求：组装请求地址，在后台线程发送，在主线程回调
 */
public class NetSocket {

	/** 资源服务器地址 */
	private static final String SERVER_URL = "http://www.kidsapp.example:8087/onestudy/resource";

	/** 视频列表命令 */
	private static final int CMD_VEDIO = 101;

	/** 音频列表命令 */
	private static final int CMD_AUDIO = 102;

	/**
	 * The handler is bound to the main looper, so callbacks reach the UI thread whichever thread
	 * first loads this class.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * 视频列表请求，取第start条(从1起)到第end条，每页最多30条
	 */
	public static String registerVedio(int resclass, int start, int end) {
		return register(CMD_VEDIO, "video", resclass, start, end);
	}

	/**
	 * 音频列表请求
	 */
	public static String registerAudio(int resclass, int start, int end) {
		return register(CMD_AUDIO, "audio", resclass, start, end);
	}

	/**
	 * Example: register(101, "video", 10003, 1, 30) appends
	 * ?cmd=101&infotype=video&resclass=10003&start=1&end=30 to the server address.
	 */
	private static String register(int cmd, String infotype, int resclass, int start, int end) {
		return SERVER_URL + "?cmd=" + cmd + "&infotype=" + infotype + "&resclass=" + resclass
				+ "&start=" + start + "&end=" + end;
	}

	/**
	 * 发送请求，应答数据(gzip压缩的JSON)放在BaseEntity.data中回调
	 */
	public static void SendData(final INetDataCallBack callBack, final String request) {
		// This runs synchronously before the worker starts, so the caller can update its UI on its
		// own thread.
		callBack.onDataStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// entity stays null on any exception, such as a timeout, a malformed URL or an
				// HTTP error status (getInputStream throws for those). The null later becomes
				// onDataError.
				BaseEntity entity = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(request).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					in.close();
					conn.disconnect();
					entity = new BaseEntity();
					entity.data = out.toByteArray();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A final copy is needed because the posted Runnable can only capture final
				// locals.
				final BaseEntity result = entity;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							callBack.onDataError();
						} else {
							callBack.onDataFinish(result);
						}
					}
				});
			}
		}).start();
	}
}
