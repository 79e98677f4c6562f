/*
 * Robolectric tests of per-row downloads on the video, audio and recommended lists, comparing each
 * saved file byte for byte with the fixture's stub file. Each test opens a list through AppDriver,
 * starts downloads by tapping row buttons, and reads progress from the DownloadInfo ranges Dao
 * stores for a URL. pauseBeforeTheTaskRuns holds AsyncTasks on a PausedExecutorService so a pause
 * tap lands before any download task has run. The @After hook resets the server chunk delay that
 * the pause test raises.
 */
package com.solderio.tech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solderio.tech.activity.AudioActivity;
import com.solderio.tech.activity.MainActivity;
import com.solderio.tech.activity.RmdVedioActivity;
import com.solderio.tech.activity.VedioActivity;
import com.solderio.tech.adapter.VedioListAdapter;
import com.solderio.tech.base.MyApplication;
import com.solderio.tech.db.Dao;
import com.solderio.tech.entity.AudioInfo;
import com.solderio.tech.entity.DownloadInfo;
import com.solderio.tech.entity.VedioInfo;
import com.solderio.tech.utils.ConstantValues;
import com.solderio.tech.utils.SDCardUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends WithContentServer {

	@After
	public void fastServer() {
		// Runs after every test, failed ones included, so a raised delay never slows the next
		// test.
		server.chunkDelayMillis = 0;
	}

	static View row(PullToRefreshListView list, int position) {
		ListView view = list.getRefreshableView();
		// A new view from the wrapped adapter; tests keep it and later read its icons, so their
		// waits pass only if the adapter updates the views it handed out.
		return ContentListTest.rows(list).getView(position, null, view);
	}

	static PullToRefreshListView firstPage(android.app.Activity screen, int count) {
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.expandableListView);
		// Pulls down until count rows show, e.g. 30 for the video category and 12 for the audio
		// one.
		ContentListTest.pullUntil(list, true, count);
		return list;
	}

	/** Waits for the row's finished icon and checks the file against the server's. */
	static void assertDownloaded(View row, String folder, String name, File original) throws Exception {
		AppDriver.waitUntil("download of " + name,
				() -> row.findViewById(R.id.downloadfinish_img).getVisibility() == View.VISIBLE);
		assertEquals(" 下载完成！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, row.findViewById(R.id.downloadstart_img).getVisibility());
		// Downloads land under the card's baby folder in a per-kind subfolder, e.g.
		// baby/audio/a20001_02.mp3.
		File file = new File(SDCardUtils.getSDCardPath() + "/baby/" + folder + "/" + name);
		assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(file.toPath()));
		// Swapping the extension for .mpx, e.g. v10001_01.mp4 to v10001_01.mpx, names the partial
		// file that must be gone once the download has finished.
		assertFalse(new File(file.getPath().replaceAll("\\.mp.$", ".mpx")).exists());
	}

	/** Taps the row's pause button right after start, before the download task has run, then lets it run. */
	static void pauseBeforeTheTaskRuns(View row, Runnable start) {
		// Overriding the AsyncTask executor queues tasks without running them, so the pause tap
		// finds no running task; the override is cleared before runAll so later tasks run as
		// usual.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		start.run();
		row.findViewById(R.id.downloadpause_img).performClick();
		// The pause button still shows after the tap, so the tap changed nothing.
		assertEquals("nothing to pause yet", View.VISIBLE, row.findViewById(R.id.downloadpause_img).getVisibility());
		ShadowPausedAsyncTask.overrideExecutor(null);
		// runAll then runs the queued download task, which must still finish despite the early
		// tap.
		tasks.runAll();
	}

	/** Starts the row's download on mobile data and agrees to go on. */
	static void startOnMobileData(View row) {
		row.findViewById(R.id.downloadstart_img).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition holds at once, so this only idles the looper once to run the click's
		// posted work.
		AppDriver.waitUntil("the answer", () -> true);
	}

	@Test
	public void vedioRowDownloadsInRangesAndIsMarkedFinished() throws Exception {
		AppDriver.network(true, false);
		MainActivity main = AppDriver.login();
		VedioActivity vedio = AppDriver.tapCell(main, ConstantValues.HOME_FRAGMENT_INDEX, R.id.GridMenu, 0,
				VedioActivity.class);
		PullToRefreshListView list = firstPage(vedio, 30);
		View row = row(list, 0);
		View second = row(list, 1);

		// The first row starts while tasks are held and the second starts normally, so the two
		// downloads run side by side.
		pauseBeforeTheTaskRuns(row, () -> row.findViewById(R.id.downloadstart_img).performClick());
		second.findViewById(R.id.downloadstart_img).performClick();
		assertDownloaded(row, "vedio", "v10001_01.mp4", new File(stubs, "files/media/video/10001/v10001_01.mp4"));
		assertDownloaded(second, "vedio", "v10001_02.mp4", new File(stubs, "files/media/video/10001/v10001_02.mp4"));
		// The first video was stored as 4 ranges; range 1's completed size equals its length, end
		// minus start plus one, e.g. start 100 and end 199 give 100 bytes.
		List<DownloadInfo> ranges = Dao.getInstance(vedio)
				.getInfos("http://media.example:8087/media/video/10001/v10001_01.mp4");
		assertEquals(4, ranges.size());
		assertEquals(ranges.get(1).getEndPos() - ranges.get(1).getStartPos() + 1, ranges.get(1).getCompeleteSize());

		// Both adapter classes must show row 0 as finished from the saved state when building a
		// new view, and row 2, built into row 0's recycled view, must reset to not finished with
		// the start icon shown.
		List<VedioInfo> infos = ((MyApplication) vedio.getApplication()).cookieDB.findAll(VedioInfo.class);
		for (BaseAdapter adapter : new BaseAdapter[] { new VedioListAdapter(vedio, infos),
				new com.solderio.tech.activity.VedioListAdapter(vedio, infos) }) {
			View again = adapter.getView(0, null, null);
			assertEquals(View.VISIBLE, again.findViewById(R.id.downloadfinish_img).getVisibility());
			View notDownloaded = adapter.getView(2, again, null);
			assertEquals(View.GONE, notDownloaded.findViewById(R.id.downloadfinish_img).getVisibility());
			assertEquals(View.VISIBLE, notDownloaded.findViewById(R.id.downloadstart_img).getVisibility());
		}
	}

	@Test
	public void audioDownloadPausesAndResumesFromTheSavedProgress() throws Exception {
		AppDriver.network(true, false);
		AudioActivity audio = AppDriver.audioList();
		PullToRefreshListView list = firstPage(audio, 12);
		View row = row(list, 1);
		String url = "http://media.example:8087/media/audio/20001/a20001_02.mp3";
		Dao dao = Dao.getInstance(audio);

		// A 300 ms chunk delay keeps the download running long enough to pause it partway.
		server.chunkDelayMillis = 300;
		pauseBeforeTheTaskRuns(row, () -> row.findViewById(R.id.downloadstart_img).performClick());
		// Waits until the stored ranges record some bytes, then pauses; the start icon must come
		// back.
		AppDriver.waitUntil("some progress", () -> done(dao.getInfos(url)) > 0);
		row.findViewById(R.id.downloadpause_img).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.downloadstart_img).getVisibility());
		int paused = done(dao.getInfos(url));
		File part = new File(SDCardUtils.getSDCardPath() + "/baby/audio/a20001_02.mpx");
		// The partial file already exists and is longer than the progress recorded so far.
		assertTrue(paused < part.length());
		// 800 ms of real time with no change in recorded progress shows the download threads
		// stopped on pause.
		Thread.sleep(800);
		assertEquals("threads stopped", paused, done(dao.getInfos(url)));

		// With fast chunks again, the start tap resumes this row while another row downloads at
		// the same time; both files must match their stubs.
		server.chunkDelayMillis = 0;
		row.findViewById(R.id.downloadstart_img).performClick();
		View other = row(list, 0);
		other.findViewById(R.id.downloadstart_img).performClick();
		assertDownloaded(row, "audio", "a20001_02.mp3", new File(stubs, "files/media/audio/20001/a20001_02.mp3"));
		assertDownloaded(other, "audio", "a20001_01.mp3", new File(stubs, "files/media/audio/20001/a20001_01.mp3"));
	}

	@Test
	public void resnameLeavingTheFolderIsRefused() {
		AppDriver.network(true, false);
		MainActivity main = AppDriver.login();
		// An entry whose resname leads out of the folder with ../ is added to the app's in-memory
		// audio list before the category opens, and row 0 is the row tapped below.
		AudioInfo bad = new AudioInfo();
		bad.setName("坏");
		bad.setResname("../x");
		bad.setRespath("/media/audio/20001/");
		((MyApplication) main.getApplication()).getAudioInfos().add(bad);
		AudioActivity audio = AppDriver.tapCell(main, ConstantValues.CATEGORY_FRAGMENT_INDEX, R.id.GridMenu, 0,
				AudioActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) audio.findViewById(R.id.expandableListView);

		row(list, 0).findViewById(R.id.downloadstart_img).performClick();
		// The start tap must show the invalid-name toast and leave no partial file at baby/x.mpx,
		// where ../x would lead.
		AppDriver.waitUntil("refusal", () -> "资源名称无效".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(SDCardUtils.getSDCardPath() + "/baby/x.mpx").exists());
	}

	@Test
	public void recommendedDownloadOnMobileDataAsksFirst() throws Exception {
		AppDriver.network(true, false);
		MainActivity main = AppDriver.login();
		RmdVedioActivity rmd = AppDriver.tapCell(main, ConstantValues.COLLECT_FRAGMENT_INDEX, R.id.audioGridMenu, 4,
				RmdVedioActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) rmd.findViewById(R.id.expandableListView);
		View row = row(list, 0);
		String url = "http://www.video-host.example:8087/media/video/10007/v10007_01.mp4";

		// The list loaded on wifi; with mobile only, the start tap asks first, and the negative
		// answer must leave no ranges stored for the URL.
		AppDriver.network(false, true);
		row.findViewById(R.id.downloadstart_img).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("当前网络为3G/2G网络,将会产生流量，是否继续下载？",
				org.robolectric.Shadows.shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.waitUntil("idle", () -> true);
		assertTrue(Dao.getInstance(rmd).getInfos(url).isEmpty());

		// The same held-task pause, but the start goes through the mobile-data dialog; the second
		// row then starts through its own dialog.
		pauseBeforeTheTaskRuns(row, () -> startOnMobileData(row));
		View second = row(list, 1);
		startOnMobileData(second);
		assertDownloaded(row, "vedio", "v10007_01.mp4", new File(stubs, "files/media/video/10007/v10007_01.mp4"));
		assertDownloaded(second, "vedio", "v10007_02.mp4", new File(stubs, "files/media/video/10007/v10007_02.mp4"));
	}

	/**
	 * Sums getCompeleteSize over every range of one URL, the bytes downloaded so far; an empty
	 * list gives 0.
	 */
	private static int done(List<DownloadInfo> infos) {
		int done = 0;
		for (DownloadInfo info : infos) {
			done += info.getCompeleteSize();
		}
		return done;
	}
}
