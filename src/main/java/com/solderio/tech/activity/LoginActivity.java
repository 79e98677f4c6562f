/*
 * Full-screen launch screen that opens the shared FinalDb database if needed and then navigates to
 * MainActivity through its own handler. onCreate posts message 2, whose branch starts
 * MainActivity, clears the image cache folder on the client's first run and finishes this
 * activity. Message 1 instead shows a progress dialog whose callback waits one second before
 * starting MainActivity and finishing.
 */
package com.solderio.tech.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.solderio.tech.R;
import com.solderio.tech.activity.base.BaseActivity;
import com.solderio.tech.db.CarPreference;
import com.solderio.tech.utils.FileUtil;
import com.solderio.tech.utils.SDCardUtils;
import com.solderio.tech.view.ProgressDialogHelper;

import net.tsz.afinal.FinalDb;

public class LoginActivity extends BaseActivity {

	/**
	 * Built without a Looper argument, the handler binds to the looper of the thread that creates
	 * the activity, the main thread, so handleMessage runs on the UI thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ProgressDialogHelper helper = new ProgressDialogHelper(mContext);
				helper.showProgressDialog("一一识字", "数据加载中...",
						new ProgressDialogHelper.ProgressCallBack() {
							@Override
							public void action() {
								// 当前线程耗时操作
								try {
									Thread.sleep(1000);
									Intent intent = new Intent(mContext,
											MainActivity.class);
									startActivity(intent);
									finish();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						});
				break;
			case 2:
				Intent intent = new Intent(mContext,MainActivity.class);
				startActivity(intent);
				// The first-run flag is cleared only if deleteDirectory returns without throwing;
				// on failure the flag stays set and the deletion runs again on the next launch.
				if(CarPreference.getInstance(getApplicationContext()).getClientFirstFlag()){
					//删除图片缓存文件夹
					String imgpath = SDCardUtils.getSDCardPath()+"/ImgCach/";
					try {
						FileUtil.deleteDirectory(imgpath);
						CarPreference.getInstance(getApplicationContext()).setClientFirstFlag(false);
					} catch (Exception e) {
					}
				}
				finish();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_login);
		// cookieDB lives on the application object, so it is created once and shared; the video
		// player reads its records through findAll.
		if(mCommonApplication.cookieDB ==null){
			mCommonApplication.cookieDB = FinalDb.create(this,"medioDB.db");
		}
		
		// Sending a message rather than calling the code directly lets onCreate return before
		// navigation starts.
		mHandler.sendEmptyMessage(2);
		
	}
}
