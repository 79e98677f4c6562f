/*
 * Robolectric tests of playback: audio rows play in the audio screen's player bar, and video and
 * recommended rows open a VideoView player that moves to the next entry on completion. A create
 * listener records every MediaPlayer so the newest one can be checked for its data source and
 * playing state, and playable registers a two-second clip for a source with ShadowMediaPlayer.
 * Files written to the card's baby folder stand for local copies, which the tests expect to be
 * played in place of the stream.
 */
package com.solderio.tech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solderio.tech.activity.AudioActivity;
import com.solderio.tech.activity.MainActivity;
import com.solderio.tech.activity.RmdVedioActivity;
import com.solderio.tech.activity.RmdVedioPlayerActivity;
import com.solderio.tech.activity.VedioActivity;
import com.solderio.tech.activity.VedioPlayerActivity;
import com.solderio.tech.utils.ConstantValues;
import com.solderio.tech.utils.SDCardUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;


@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends WithContentServer {

	private static final String AUDIO = "http://media.example:8087/media/audio/20001/";
	/**
	 * Filled by the create listener in order of creation; the last element is the player in use.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void decoder() {
		// Set before each test so the players created during it land in this instance's list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** The device's decoder: each source plays for two seconds. */
	static String playable(String source) {
		// MediaInfo(2000, 0) gives the source a 2000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(2000, 0));
		return source;
	}

	/** Taps a list row and waits out the 3 s loading dialog. */
	static void tap(PullToRefreshListView list, int row) {
		ListView view = list.getRefreshableView();
		// Positions include the list view's header rows, so the row index is shifted by their
		// count; the view is null and the id 0.
		view.performItemClick(null, row + view.getHeaderViewsCount(), 0);
		// Waits 3.3 s of real time, 300 ms past the loading dialog's 3 s, idling the looper
		// throughout.
		long end = System.currentTimeMillis() + 3300;
		AppDriver.waitUntil("the loading dialog", () -> System.currentTimeMillis() > end);
	}

	private AudioActivity audioList() {
		AudioActivity audio = AppDriver.audioList();
		ContentListTest.pullUntil((PullToRefreshListView) audio.findViewById(R.id.expandableListView), true, 12);
		return audio;
	}

	private void waitPlaying(String source) {
		AppDriver.waitUntil("playing " + source, () -> {
			// Only the newest player counts; it must have this data source and be playing.
			MediaPlayer mp = players.get(players.size() - 1);
			return DataSource.toDataSource(source).equals(shadowOf(mp).getDataSource()) && mp.isPlaying();
		});
	}

	@Test
	public void audioRowPlaysInThePlayerBarAndGoesOnToTheNext() throws Exception {
		AppDriver.network(true, false);
		AudioActivity audio = audioList();
		PullToRefreshListView list = (PullToRefreshListView) audio.findViewById(R.id.expandableListView);
		File local = new File(SDCardUtils.getSDCardPath() + "/baby/audio/a20001_03.mp3");
		// A one-byte file at row 2's local path, registered as playable, makes the move after row
		// 1 pick up the local copy.
		Files.write(local.toPath(), new byte[] { 1 });
		playable(AUDIO + "a20001_02.mp3");
		playable(local.getPath());

		// Row 1 has no local file, so it plays the stream address.
		tap(list, 1);
		waitPlaying(AUDIO + "a20001_02.mp3");
		assertEquals(View.VISIBLE, audio.findViewById(R.id.channel_item_child_gridView).getVisibility());
		assertEquals("row highlighted", R.drawable.list_push,
				shadowOf(DownloadTest.row(list, 1).getBackground()).getCreatedFromResId());
		MediaPlayer mp = players.get(players.size() - 1);

		View play = audio.findViewById(R.id.btn_online_play);
		// One button toggles pause and play, and its background switches between the play and
		// pause drawables.
		play.performClick();
		AppDriver.waitUntil("paused", () -> !mp.isPlaying());
		assertEquals(R.drawable.play, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		AppDriver.waitUntil("resumed", mp::isPlaying);
		assertEquals(R.drawable.pause, shadowOf(play.getBackground()).getCreatedFromResId());

		SeekBar seek = (SeekBar) audio.findViewById(R.id.music_progress);
		// Half of the 2000 ms clip, so the position must come within 100 ms of 1000.
		drag(seek, 0.5f);
		AppDriver.waitUntil("seek to the middle", () -> Math.abs(mp.getCurrentPosition() - 1000) < 100);

		// 1100 ms of looper time carries playback from about 1000 ms past the 2000 ms end;
		// completion must then start the next row, which plays its local file.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		AppDriver.waitUntil("next row", () -> players.get(players.size() - 1).isPlaying()
				&& DataSource.toDataSource(local.getPath()).equals(shadowOf(players.get(players.size() - 1)).getDataSource()));
	}

	static void drag(SeekBar seek, float fraction) {
		long t = SystemClock.uptimeMillis();
		// x is the fraction of the track between the paddings, e.g. 0.5 on a 200 px bar with 10 px
		// padding each side gives 10 + 180 * 0.5 = 100.
		float x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) * fraction;
		float y = seek.getHeight() / 2f;
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void audioAsksOnMobileDataAndRefusesOffline() {
		// Mobile data only: tapping row 2 must ask before streaming; offline, the same tap shows
		// the network error toast and the player bar stays hidden.
		AppDriver.network(false, true);
		AudioActivity audio = audioList();
		PullToRefreshListView list = (PullToRefreshListView) audio.findViewById(R.id.expandableListView);

		tap(list, 2);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("当前网络为3G/2G网络,将会产生流量，是否继续播放？", shadowOf(ask).getMessage().toString());

		AppDriver.network(false, false);
		tap(list, 2);
		assertEquals("网络连接错误，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, audio.findViewById(R.id.channel_item_child_gridView).getVisibility());
	}

	static String videoPath(Activity player) {
		// The path the shadow VideoView last received, a stream address or a local file.
		return shadowOf((VideoView) player.findViewById(R.id.video)).getVideoPath();
	}

	static void complete(Activity player) {
		// Calls the completion listener the player registered, as the end of a video would.
		shadowOf((VideoView) player.findViewById(R.id.video)).getOnCompletionListener().onCompletion(null);
	}

	@Test
	public void vedioRowOpensThePlayerWhichGoesOnToTheNextEntry() throws Exception {
		AppDriver.network(true, false);
		MainActivity main = AppDriver.login();
		VedioActivity vedio = AppDriver.tapCell(main, ConstantValues.HOME_FRAGMENT_INDEX, R.id.GridMenu, 0,
				VedioActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) vedio.findViewById(R.id.expandableListView);
		ContentListTest.pullUntil(list, true, 30);
		// Entry 02 has a local copy, so after 01 completes the player moves to the file and then
		// to the stream of 03.
		File local = new File(SDCardUtils.getSDCardPath() + "/baby/vedio/v10001_02.mp4");
		Files.write(local.toPath(), new byte[] { 1 });

		tap(list, 0);
		Intent intent = shadowOf(vedio).peekNextStartedActivity();
		assertEquals("热门儿歌01", intent.getStringExtra("name"));
		// selectionNum carries the tapped row as a string, e.g. "0" for the first row.
		assertEquals("0", intent.getStringExtra("selectionNum"));
		VedioPlayerActivity player = AppDriver.next(vedio, VedioPlayerActivity.class);
		String stream = "http://media.example:8087/media/video/10001/";
		assertEquals(stream + "v10001_01.mp4", videoPath(player));
		complete(player);
		assertEquals(local.getPath(), videoPath(player));
		complete(player);
		assertEquals(stream + "v10001_03.mp4", videoPath(player));

		// Row 29 is the last of the 30 loaded; completing it leaves the path unchanged.
		tap(list, 29);
		VedioPlayerActivity last = AppDriver.next(vedio, VedioPlayerActivity.class);
		assertEquals(stream + "v10001_30.mp4", videoPath(last));
		complete(last);
		assertEquals("nothing after the last", stream + "v10001_30.mp4", videoPath(last));
	}

	@Test
	public void recommendedRowOpensItsPlayerWhichGoesOnToTheNextEntry() {
		AppDriver.network(true, false);
		MainActivity main = AppDriver.login();
		RmdVedioActivity rmd = AppDriver.tapCell(main, ConstantValues.COLLECT_FRAGMENT_INDEX, R.id.audioGridMenu, 4,
				RmdVedioActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) rmd.findViewById(R.id.expandableListView);

		tap(list, 0);
		RmdVedioPlayerActivity player = AppDriver.next(rmd, RmdVedioPlayerActivity.class);
		// The first two recommended entries come from different hosts, so each entry's own address
		// must be used.
		assertEquals("http://www.video-host.example:8087/media/video/10007/v10007_01.mp4", videoPath(player));
		complete(player);
		assertEquals("http://media.example:8087/media/video/10007/v10007_02.mp4", videoPath(player));
	}
}
