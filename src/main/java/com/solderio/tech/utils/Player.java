/*
 * Wraps a MediaPlayer together with a SeekBar whose maximum is fixed at 100. A Timer thread ticks
 * every second, and while the player is playing and the bar is not pressed, it asks a main-thread
 * handler to set the bar to the fraction played. stop cancels the timer and releases the player,
 * and after that this object cannot play again.
 */
package com.solderio.tech.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 封装MediaPlayer，播放时每秒把播放位置同步到进度条(按进度条最大值换算)
 */
public class Player implements MediaPlayer.OnCompletionListener {

	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	private Timer mTimer = new Timer();

	public Player(SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		skbProgress.setMax(100);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Ticks are skipped while the bar is pressed, so the timer does not move the thumb
				// under the user's finger.
				if (mediaPlayer != null && mediaPlayer.isPlaying() && !skbProgress.isPressed()) {
					handleProgress.sendEmptyMessage(0);
				}
			}
		}, 0, 1000);
	}

	/**
	 * Field initializers run before the constructor body, so this handler exists before the timer
	 * is scheduled. It runs on the main looper because the timer thread must not touch the
	 * SeekBar.
	 */
	Handler handleProgress = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			int duration = mediaPlayer.getDuration();
			// getDuration is zero or negative when the length is not known, and skipping those
			// values avoids dividing by zero.
			if (duration > 0) {
				// Example: at 30 s of a 120 s track, 100 * 30000 / 120000 = 25. The long cast
				// keeps the product from overflowing int on very long media.
				long pos = (long) skbProgress.getMax() * mediaPlayer.getCurrentPosition() / duration;
				skbProgress.setProgress((int) pos);
			}
		}
	};

	/** 继续播放 */
	public void play() {
		mediaPlayer.start();
	}

	/** 加载本地文件或网络地址并开始播放 */
	public void playUrl(String videoUrl) {
		try {
			// reset returns the player to the idle state, so a new source can be set even if one
			// was loaded before.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(videoUrl);
			// prepare blocks the calling thread until the source is ready, which for a network
			// address means waiting on the network.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		mediaPlayer.pause();
	}

	/** 停止播放并释放播放器(release在任何状态下都可调用，未播放过也不出错) */
	public void stop() {
		mTimer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/** 播放结束时进度条到最大值 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		skbProgress.setProgress(skbProgress.getMax());
	}
}
