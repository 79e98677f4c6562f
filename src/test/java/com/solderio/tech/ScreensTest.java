/*
 * Robolectric tests of the remaining screens: tab switching and the screens the grids and buttons
 * open, the recommend page's web views and wait dialog, the app list's store links, stored
 * settings, the Demo layout, the speech wrapper around TTSPlayer, and AlertTips codes with
 * WaitDialog. Navigation goes through AppDriver; title reads each screen's title_tv, and tab
 * clicks a tab widget child and waits for a view of that tab. Tests that need no server build
 * their activities directly.
 */
package com.solderio.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalia.tts.Demo;
import com.evtalia.tts.NaviTTS;
import com.solderio.tech.activity.AboutActivity;
import com.solderio.tech.activity.AudioActivity;
import com.solderio.tech.activity.MainActivity;
import com.solderio.tech.activity.PoetryStudyActivity;
import com.solderio.tech.activity.RmdBookActivity;
import com.solderio.tech.activity.SettingActivity;
import com.solderio.tech.base.AlertTips;
import com.solderio.tech.base.MyApplication;
import com.solderio.tech.recommend.AppActivity;
import com.solderio.tech.utils.ConstantValues;
import com.solderio.tech.view.WaitDialog;
import com.sinovoice.ejttsplayer.TTSPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends WithContentServer {

	static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.title_tv)).getText().toString();
	}

	/** Taps a tab and returns its view with the given id. */
	@SuppressWarnings("unchecked")
	static <T extends View> T tab(MainActivity main, int index, int id) {
		((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(index).performClick();
		// The click may attach the fragment later, so the view is waited for; the unchecked cast
		// means the caller must ask for the view's real type.
		AppDriver.waitUntil("tab " + index, () -> main.findViewById(id) != null);
		return (T) main.findViewById(id);
	}

	@Test
	public void tabsSwitchAndOpenTheirScreens() {
		AppDriver.network(true, false);
		MainActivity main = AppDriver.login();
		assertEquals("视频", title(main));
		// Cell 2 of the category grid opens the third audio category, titled 英文儿歌 with resclass
		// 20003.
		GridView audioGrid = tab(main, ConstantValues.CATEGORY_FRAGMENT_INDEX, R.id.GridMenu);
		assertEquals("音频", title(main));
		audioGrid.performItemClick(audioGrid.getChildAt(2), 2, 2);
		AudioActivity audio = AppDriver.next(main, AudioActivity.class);
		assertEquals("英文儿歌", title(audio));
		assertEquals("20003", audio.getIntent().getStringExtra("resclass"));

		tab(main, ConstantValues.SETTING_FRAGMENT_INDEX, R.id.settingbnt);
		assertEquals("设置", title(main));
		main.findViewById(R.id.settingbnt).performClick();
		// Each button starts its screen at once; next consumes each intent, so the about button's
		// intent is the next one read.
		AppDriver.next(main, SettingActivity.class);
		main.findViewById(R.id.aboutbtn).performClick();
		AboutActivity about = AppDriver.next(main, AboutActivity.class);
		assertEquals("版本号：V1.0", ((TextView) about.findViewById(R.id.textView1)).getText().toString());
		about.findViewById(R.id.back_img).performClick();
		// Finishing is the visible effect of the back arrow.
		assertTrue("back arrow goes back", about.isFinishing());
	}

	@Test
	public void recommendCellsOpenTheirPages() {
		AppDriver.network(true, false);
		MainActivity main = AppDriver.login();
		PoetryStudyActivity poetry = AppDriver.tapCell(main, ConstantValues.COLLECT_FRAGMENT_INDEX,
				R.id.audioGridMenu, 0, PoetryStudyActivity.class);
		assertEquals("推荐", title(main));
		assertEquals("古诗文", title(poetry));
		assertEquals("http://www.kidsapp.example:8087/onestudy/tuijian/poetry.htm",
				shadowOf((WebView) poetry.findViewById(R.id.webview)).getLastLoadedUrl());
		// Cell 1 opens AppActivity; its content is checked in appCellsOpenTheStoreOrToast.
		AppDriver.tapCell(main, ConstantValues.COLLECT_FRAGMENT_INDEX, R.id.audioGridMenu, 1, AppActivity.class);
		RmdBookActivity books = AppDriver.tapCell(main, ConstantValues.COLLECT_FRAGMENT_INDEX, R.id.audioGridMenu, 3,
				RmdBookActivity.class);
		assertEquals("育儿百科", title(books));
		assertEquals("http://www.kidsapp.example:8087/onestudy/tuijian/shoucang.htm",
				shadowOf((WebView) books.findViewById(R.id.webview)).getLastLoadedUrl());
		books.findViewById(R.id.back_img).performClick();
		assertTrue(books.isFinishing());

		GridView grid = (GridView) main.findViewById(R.id.audioGridMenu);
		// Cell 5 first shows a wait dialog titled 发现, and a screen starts only after the reply, so
		// the test waits for it.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		assertEquals("发现", shadowOf(wait).getTitle().toString());
		AppDriver.waitUntil("the reply", () -> shadowOf(main).peekNextStartedActivity() != null);
	}

	@Test
	public void appCellsOpenTheStoreOrToast() {
		AppActivity apps = Robolectric.buildActivity(AppActivity.class).setup().get();
		GridView grid = (GridView) apps.findViewById(R.id.appGridMenu);
		// Four app cells: the first two open store pages through ACTION_VIEW, and cell 3 only
		// shows a toast.
		assertEquals(4, grid.getChildCount());
		View first = grid.getChildAt(0);
		assertEquals("多多儿歌", ((TextView) first.findViewById(R.id.item_name)).getText().toString());
		assertEquals(R.drawable.app_duoduoerge,
				shadowOf(((ImageView) first.findViewById(R.id.info_img)).getDrawable()).getCreatedFromResId());

		String[] store = { "market://details?id=com.duoduo.child.story", "market://details?id=air.com.gongfubb.wksz" };
		for (int i = 0; i < 2; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent view = shadowOf(apps).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(store[i], view.getDataString());
		}
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		assertEquals("教育图文", ShadowToast.getTextOfLatestToast());
		apps.findViewById(R.id.back_img).performClick();
		assertTrue(apps.isFinishing());
	}

	@Test
	public void settingsAreStoredAndShownAgain() {
		// On a fresh store both boxes start checked; unchecking the image box stores "1" under img
		// and nothing under word.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CheckBox img = (CheckBox) setting.findViewById(R.id.imgsound_checkBox);
		assertTrue(img.isChecked());
		assertTrue(((CheckBox) setting.findViewById(R.id.learnword_checkBox)).isChecked());
		img.performClick();
		MyApplication app = (MyApplication) setting.getApplication();
		assertEquals("1", app.sharedPrefs.getString("img", null));
		assertNull(app.sharedPrefs.getString("word", null));

		// A new activity reads the stored values back: img unchecked, word still checked.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.imgsound_checkBox)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.learnword_checkBox)).isChecked());
	}

	@Test
	public void demoShowsTheBlankLayout() {
		Demo demo = Robolectric.buildActivity(Demo.class).setup().get();
		ViewGroup content = (ViewGroup) demo.findViewById(android.R.id.content);
		// The content frame holds one child, the inflated root, which has no children.
		assertEquals(1, content.getChildCount());
		assertEquals(0, ((ViewGroup) content.getChildAt(0)).getChildCount());
	}

	@Test
	public void speechPlaysWithProgressAndClosesAPausedPlayer() throws Exception {
		List<Long> spoken = new ArrayList<Long>();
		// The anonymous subclass records each procBegin passed to callBackProc before delegating,
		// so progress can be checked.
		NaviTTS tts = new NaviTTS(RuntimeEnvironment.getApplication()) {
			@Override
			public int callBackProc(long procBegin, long procLen) {
				spoken.add(procBegin);
				return super.callBackProc(procBegin, procLen);
			}
		};
		// Reflection reaches the private ttsplayer field so the synthesizer status can be read
		// directly.
		Field field = NaviTTS.class.getDeclaredField("ttsplayer");
		field.setAccessible(true);
		TTSPlayer player = (TTSPlayer) field.get(tts);

		assertEquals(0, tts.play(0, "你好宝宝"));
		// Four characters give callbacks at 0, 1, 2 and 3.
		assertEquals(List.of(0L, 1L, 2L, 3L), spoken);
		assertEquals(0, tts.pause());
		assertEquals(4, player.getSynthesizer().getStatus());
		assertEquals(0, tts.resume());
		assertEquals(0, tts.stop());
		assertEquals(0, player.getSynthesizer().getStatus());

		tts.play(0, "再见");
		tts.pause();
		// closePlayer on a paused player must leave the status as stop does, and a later resume
		// must return -1.
		tts.closePlayer();
		assertEquals("a paused player is resumed, then stopped", 0, player.getSynthesizer().getStatus());
		assertEquals("and ended", -1, tts.resume());
	}

	@Test
	public void tipsShowTheirTextAndTheWaitDialogOnlyHidesOnBack() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// Each pair maps a tip code to the string resource its toast must show; several codes
		// share a text, e.g. 404 and 905 both show the unknown-error string.
		int[][] codes = { { 20, R.string.text_feature_not_supported }, { 30, R.string.text_success },
				{ 404, R.string.text_unknown_error }, { 905, R.string.text_unknown_error },
				{ 500, R.string.text_net_server_exception }, { 904, R.string.text_net_server_exception },
				{ 901, R.string.text_net_busy }, { 902, R.string.text_net_interrupted },
				{ 903, R.string.text_net_io_exception }, { 906, R.string.text_network_unavailable },
				{ 907, R.string.text_network_available } };
		for (int[] code : codes) {
			AlertTips.notify(screen, code[0]);
			assertEquals(screen.getString(code[1]), ShadowToast.getTextOfLatestToast());
		}
		int shown = ShadowToast.shownToastCount();
		// An unlisted code leaves the toast count unchanged.
		AlertTips.notify(screen, 12345);
		assertEquals("unknown code shows nothing", shown, ShadowToast.shownToastCount());

		WaitDialog dialog = new WaitDialog(screen);
		// Passing null must give the progress_text message.
		dialog.show(null);
		assertEquals(screen.getString(R.string.progress_text), shadowOf(dialog).getMessage().toString());
		// Back must leave the dialog not showing, and a plain show must bring it back, as the
		// assertion message puts it.
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		dialog.show();
		assertTrue("hidden, not dismissed", dialog.isShowing());
	}
}
