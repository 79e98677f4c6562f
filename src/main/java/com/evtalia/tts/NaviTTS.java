/*
 * Wraps a native text-to-speech player behind one object. The constructor builds the player once,
 * loading three native resource libraries. The handle it creates is passed to every later player
 * call as its nValue. play registers this object as the progress callback and then speaks the
 * text. closePlayer brings a paused player back before stopping it and ending the session.
 */
package com.evtalia.tts;

import android.content.Context;

import com.sinovoice.ejtts.ITTSProgressProc;
import com.sinovoice.ejtts.LongInt;
import com.sinovoice.ejttsplayer.TTSPlayer;

public class NaviTTS implements ITTSProgressProc {

	private Context context;

	private TTSPlayer ttsplayer = null;

	private LongInt handle = null;

	public NaviTTS(Context context) {

		this.context = context;
		initPlayer();
	}

	/**
	 * TTS播放器初始化，加载中文资源库、英文资源库及词库资源
	 */

	private void initPlayer() {

		// Both fields start null, so from the constructor this branch always runs and the player
		// is initialized once per instance.
		if (null == ttsplayer && handle == null) {

			ttsplayer = new TTSPlayer(context);

			handle = new LongInt();

			String cnlib = "/data/data/com.solderio.tech/lib/libCNPackage.so";

			String enlib = "/data/data/com.solderio.tech/lib/libENPackage.so";
			String dmlib = "/data/data/com.solderio.tech/lib/libDMPackage.so";

			// The library paths are fixed under the com.solderio.tech data directory.
			ttsplayer.init(cnlib, enlib, dmlib, handle);
		}

	}

	public int resume() {
		System.out.println("resume " + handle.nValue);
		return ttsplayer.resume(handle.nValue);

	}

	public int pause() {
		System.out.println("pause " + handle.nValue);
		return ttsplayer.pause(handle.nValue);

	}

	public int stop() {
		return ttsplayer.stop(1, handle.nValue);

	}

	public void closePlayer() {
		// 状态4为暂停，需先恢复再停止
		if (ttsplayer.getSynthesizer().getStatus() == 4)
			ttsplayer.resume(handle.nValue);
		// Stop and end run in this order on the same handle value that init was given.
		ttsplayer.stop(1, handle.nValue);
		ttsplayer.end(handle.nValue);
	}
	
	private int setProgressCB() {
		return ttsplayer.setProgressCB(this, handle.nValue);

	}

	public int play(int playMode, String text) {
		
		// The callback is registered again before every play, so progress for each utterance
		// reaches callBackProc.
		setProgressCB();
		return ttsplayer.play(playMode, text, null, handle.nValue);

	}

	@Override
	public int callBackProc(long procBegin, long procLen) {
		System.out.print(": procBegin = " + procBegin);
		System.out.println(": iProcLen = " + procLen);

		// Prints the reported begin offset and length, then returns 0 to the player.
		return 0;
	}

}
