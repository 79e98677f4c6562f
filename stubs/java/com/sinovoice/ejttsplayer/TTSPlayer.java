/*
 * Stand-in for the native Chinese speech engine's player (a device engine, not rebuilt here). It
 * keeps the handle that init gives and the player's status (0 idle, 2 playing, 4 paused), and
 * play reports progress through the callback, one character at a time, over the text it is
 * given. No sound is made. A call with a handle other than its own returns -1, and so does stop
 * while paused: a paused player is resumed before it is stopped.
 */
package com.sinovoice.ejttsplayer;

import android.content.Context;

import com.sinovoice.ejtts.ITTSProgressProc;
import com.sinovoice.ejtts.LongInt;

public class TTSPlayer {

	public static final int STATUS_IDLE = 0;
	public static final int STATUS_PLAYING = 2;
	public static final int STATUS_PAUSED = 4;

	private static long nextHandle = 1;

	private final Synthesizer synthesizer = new Synthesizer();
	private long handle;
	private ITTSProgressProc progress;

	public TTSPlayer(Context context) {
	}

	public int init(String cnlib, String enlib, String dmlib, LongInt outHandle) {
		handle = nextHandle++;
		outHandle.nValue = handle;
		return 0;
	}

	public int setProgressCB(ITTSProgressProc proc, long h) {
		if (h != handle) {
			return -1;
		}
		progress = proc;
		return 0;
	}

	public int play(int playMode, String text, String param, long h) {
		if (h != handle || text == null) {
			return -1;
		}
		synthesizer.status = STATUS_PLAYING;
		for (int i = 0; i < text.length() && progress != null; i++) {
			progress.callBackProc(i, 1);
		}
		return 0;
	}

	public int pause(long h) {
		return change(h, STATUS_PLAYING, STATUS_PAUSED);
	}

	public int resume(long h) {
		return change(h, STATUS_PAUSED, STATUS_PLAYING);
	}

	public int stop(int mode, long h) {
		if (h != handle || synthesizer.status == STATUS_PAUSED) {
			return -1;
		}
		synthesizer.status = STATUS_IDLE;
		return 0;
	}

	public int end(long h) {
		if (h != handle) {
			return -1;
		}
		handle = 0;
		return 0;
	}

	public Synthesizer getSynthesizer() {
		return synthesizer;
	}

	private int change(long h, int from, int to) {
		if (h != handle || synthesizer.status != from) {
			return -1;
		}
		synthesizer.status = to;
		return 0;
	}

	public static class Synthesizer {
		private int status = STATUS_IDLE;

		public int getStatus() {
			return status;
		}
	}
}
