/*
 * Plays a video full screen and, when it ends, moves on to the next entry of a stored video list.
 * onCreate first loads every VedioInfo from the cookie database into items. It then reads the
 * starting path and list index from the launching Intent and starts playback. The completion
 * listener advances selectionNum and plays a local copy if one exists, otherwise a network URL. On
 * mobile data without Wi-Fi it first asks the user through showNetdialog, and every start goes
 * through playVedio.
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
import com.solderio.tech.entity.VedioInfo;
import com.solderio.tech.net.NetStateHelpers;
import com.solderio.tech.utils.FileMulit;

import java.util.ArrayList;
import java.util.List;

/** 视频播放*/
public class VedioPlayerActivity extends BaseActivity {
	VideoView videoView;
	MediaController mController;
	private String mStrVedioPath = "";
	/**
	 * Ordered video list; selectionNum indexes into it, so its order decides which video plays
	 * next.
	 */
	List<VedioInfo> items = new ArrayList<VedioInfo>();
	/**
	 * Index into items of the video now playing; stays 0 when the Intent lacks the expected
	 * extras.
	 */
	int selectionNum;
	String resourceName;
	Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_vedio);
		items = mCommonApplication.cookieDB.findAll(VedioInfo.class);
		initViews();
		videoView = (VideoView) this.findViewById(R.id.video);
		mController = new MediaController(this);
		// Must run before playVedio at the end of onCreate, otherwise the first call plays the
		// empty initial path.
		initVedioInfo();
		// Assigned before any completion can fire; the listener uses it for the network checks and
		// the toast.
		context=this;
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 播放完成后自动播放下一个
				if(selectionNum<items.size()-1){
					selectionNum++;
					String headUrl="media.example:8087";
					String respath=items.get(selectionNum).getRespath();
					String resname=items.get(selectionNum).getResname();
					resourceName=resname;
					String fileName=resname+".mp4";
					// Same directory and resname + ".mp4" naming the video list adapters check, so
					// a finished download is found here by name.
					String localfile=FileMulit.getfwSD(mContext,"baby","vedio")+"/"+fileName;
					//下载的视频时，可 做视频的播放
					if(FileMulit.fileIsExists(mContext, localfile)){
						mStrVedioPath=localfile;
						playVedio(mStrVedioPath);
					}else{
						 if(NetStateHelpers.isNetworkConnected(context)){
							 //视频播放
							 mStrVedioPath="http://"+headUrl+respath+resname+".mp4";
					            // Streaming over mobile data waits for the user's answer;
					            // mStrVedioPath already holds the URL so the dialog's positive
					            // button can play it.
					            if (!NetStateHelpers.isWifiAvailable(mContext)&& NetStateHelpers.isMobileConnected(mContext)) {
					            	videoView.pause();
					            	showNetdialog();
					            }else{
					            	playVedio(mStrVedioPath);
					            }
						 }else{
							 // Nothing is played here, but selectionNum has already moved to this
							 // entry.
							 Toast.makeText(context, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
						 }
							
					 }
				}
			}
		});
		playVedio(mStrVedioPath);
	}

	/**
	 * 视频播放的函数
	 * @param vedioPath
	 */
	private void playVedio(String vedioPath) {
		// Sets the source, links the shared MediaController and the view both ways, then starts;
		// used for the first video and every later one.
		videoView.setVideoPath(vedioPath);
		videoView.setMediaController(mController);
		mController.setMediaPlayer(videoView);
		videoView.requestFocus();
		videoView.start();
	}

	//用户选择界面
	protected void showNetdialog() {
		// Positive button resumes and plays mStrVedioPath; negative button closes the player.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("当前网络为3G/2G网络,将会产生流量，是否继续播放？");
		builder.setTitle("网络提示");
		builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				videoView.start() ;
                playVedio(mStrVedioPath);
			}
		});
		builder.setNegativeButton("停止", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.create().show();
		
	}

	private void initViews() {
		ImageView backImageView = (ImageView) findViewById(R.id.back_img);
		backImageView.setVisibility(View.VISIBLE); 
	}

	private void initVedioInfo() {
		Intent intent = getIntent();
		// Both "name" and "path" must be present; "selectionNum" is sent as a string and parsed
		// with Integer.parseInt, so it must hold decimal digits.
		if (intent.hasExtra("name") && intent.hasExtra("path")) {
			Bundle bundle = intent.getExtras();
		    mStrVedioPath =bundle.getString("path");
		    selectionNum=Integer.parseInt(bundle.getString("selectionNum"));
		}
	}
}
