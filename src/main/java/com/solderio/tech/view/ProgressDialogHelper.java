/*
 * Shows a WaitDialog and runs the callback's action on a new thread. When the action returns, the
 * dismissal is posted to the main thread.
 */
package com.solderio.tech.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 显示等待框，在后台线程执行耗时操作，完成后在主线程关闭等待框
 */
public class ProgressDialogHelper {

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface ProgressCallBack {
		/** 在后台线程执行 */
		void action();
	}

	public ProgressDialogHelper(Context context) {
		mContext = context;
	}

	public void showProgressDialog(String title, String message, final ProgressCallBack callBack) {
		final WaitDialog dialog = new WaitDialog(mContext, title);
		dialog.show(message);
		new Thread(new Runnable() {
			@Override
			public void run() {
				callBack.action();
				// The dismissal goes through the main-looper handler so the dialog is changed only
				// on the UI thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}
				});
			}
		}).start();
	}
}
