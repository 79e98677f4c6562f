/*
 * Plays videos in full screen, moving through the RmdInfo records loaded from the shared database.
 * The launching intent gives the first path and its index in that list. When a clip ends, the
 * completion listener moves the index on. It plays the next record from the local download folder
 * if the file is there, and otherwise from a network URL built from the record. On a mobile-only
 * connection it pauses and asks before streaming. playVedio is the only place that sets the path,
 * binds the controller and starts playback.
 */
package com.solderio.tech.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.solderio.tech.R;
import com.solderio.tech.activity.base.BaseActivity;
import com.solderio.tech.entity.RmdInfo;
import com.solderio.tech.net.NetStateHelpers;
import com.solderio.tech.utils.FileMulit;

import java.util.ArrayList;
import java.util.List;

public class RmdVedioPlayerActivity extends BaseActivity {

	private String mStrVedioPath ="";
	Context context;
	String resourceName;
	MediaController mController;
	VideoView videoView;
	List<RmdInfo> items = new ArrayList<RmdInfo>();
	/**
	 * Index into items of the clip now playing, taken from the intent's "selectionNum" string
	 * extra; it stays 0 when the extras are absent.
	 */
	int selectionNum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);	
		setContentView(R.layout.activity_vedio);
		// Requires mCommonApplication.cookieDB to be non-null when this activity starts.
		items = mCommonApplication.cookieDB.findAll(RmdInfo.class);
		
		/*
		 * find views
		 */
		initViews();
		videoView = (VideoView) findViewById(R.id.video);
		mController =  new MediaController(this);
		//播放哪个视频
		initVedioInfo();
		context = this;
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Stops after the last record: with 5 items and selectionNum 4, 4 < 4 is false and
				// playback simply ends.
				if(selectionNum < items.size()-1){
					selectionNum++;
				
				//播放下一个视频，如果以下载，播放本地；否则，走网络
				String headUrl = "media.example:8087";
				String respath =  items.get(selectionNum).getRespath();
				String resname =  items.get(selectionNum).getResname();
				resourceName = resname;
				String fileName = resname+".mp4";
				//判断是否已经下载，做不同选择
				String localfile = FileMulit.getfwSD(mContext, "baby", "vedio")+"/"+fileName;
				if(FileMulit.fileIsExists(mContext, localfile)){//已下载，播放本地
					mStrVedioPath = localfile;
					playVedio(mStrVedioPath);
				}else{
					//使用网络资源视频
					// 网络连接判断
					if (NetStateHelpers.isNetworkConnected(context)) {
						// 在线播放的地址
						mStrVedioPath = "http://"+headUrl+respath+resname+".mp4";
						//无wifi且使用移动网络时，先询问用户
						if (!NetStateHelpers.isWifiAvailable(mContext)
								&& NetStateHelpers.isMobileConnected(mContext)) {
							videoView.pause();
							showNetdialog();
						} else {
							playVedio(mStrVedioPath);
						}
					}else{
						Toast.makeText(context, "网络连接错误，请检查网络",Toast.LENGTH_SHORT).show();
					}
				}
				}
			}
		});
		// Plays the intent's clip; later clips are started only by the completion listener.
		playVedio(mStrVedioPath);
	}
	

	/*
	 * 
	 * 
	 * Play the allocated vedio file
	 */
	private void playVedio(String vedioPath){
		// The controller is attached again on every call, so it stays bound to the same VideoView
		// across clip changes.
		videoView.setVideoPath(vedioPath);
		videoView.setMediaController(mController);
		mController.setMediaPlayer(videoView);
		videoView.requestFocus();
		videoView.start();
	}
	
	protected void showNetdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("当前网络为3G/2G网络,将会产生流量，是否继续播放？");
		builder.setTitle("网络提示");
		builder.setPositiveButton("继续",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						videoView.start();
						// mStrVedioPath already holds the network URL set by the completion
						// listener before it showed the dialog.
						playVedio(mStrVedioPath);
					}
				});
		builder.setNegativeButton("停止", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Declining closes the whole player rather than skipping to the next clip.
				finish();
			}
		});

		builder.create().show();
	}
	
	

	private void initViews() {
		((ImageView)findViewById(R.id.back_img)).setVisibility(View.VISIBLE);
	}
	
	
	/*
	 * 视频播放的设置
	 */
	private void initVedioInfo() {
		Intent intent = getIntent();
		// Only when both "name" and "path" are present is "selectionNum" parsed; a missing or
		// non-numeric value makes Integer.parseInt throw NumberFormatException.
		if(intent.hasExtra("name")&&intent.hasExtra("path")){
			Bundle b = intent.getExtras();
			mStrVedioPath = b.getString("path");
			selectionNum = Integer.parseInt(b.getString("selectionNum"));
		}
	}
}
