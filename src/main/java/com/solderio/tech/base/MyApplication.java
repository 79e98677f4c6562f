/*
 * Holds process-wide state for the activities. The settings preferences are opened once when the
 * application starts. The lists of audio, video and recommended items live as long as the process.
 * The getters return the lists themselves, so a change one caller makes to a returned list is seen
 * by every other caller.
 */
package com.solderio.tech.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.solderio.tech.entity.AudioInfo;
import com.solderio.tech.entity.RmdInfo;
import com.solderio.tech.entity.VedioInfo;

import net.tsz.afinal.FinalDb;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局数据：资源数据库、用户设置和各列表的缓存数据
 */
public class MyApplication extends Application {

	/** 资源数据库，由LoginActivity打开 */
	public FinalDb cookieDB;

	/** 用户设置，"img"和"word"为声音开关 */
	public SharedPreferences sharedPrefs;

	private List<AudioInfo> audioInfos = new ArrayList<AudioInfo>();
	private List<VedioInfo> vedioInfos = new ArrayList<VedioInfo>();
	private List<RmdInfo> rmdInfos = new ArrayList<RmdInfo>();

	@Override
	public void onCreate() {
		super.onCreate();
		// The "setting" preference file is opened in private mode, so only this app can read it.
		sharedPrefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	public List<AudioInfo> getAudioInfos() {
		return audioInfos;
	}

	public List<VedioInfo> getVedioInfos() {
		return vedioInfos;
	}

	public List<RmdInfo> getRmdInfos() {
		return rmdInfos;
	}

	/**
	 * Replaces the list reference, so lists obtained earlier from getRmdInfos still point to the
	 * old object.
	 */
	public void setRmdInfos(List<RmdInfo> rmdInfos) {
		this.rmdInfos = rmdInfos;
	}
}
