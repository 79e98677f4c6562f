/*
 * Static helpers that the tests chain to drive the app through Robolectric. login resets
 * CarPreference's singleton and starts the launcher, next turns the last started intent into a
 * built activity, and tapCell and audioList combine tab switching, grid taps and next. network
 * installs shadow connectivity for wifi and mobile. waitUntil runs the main looper with short real
 * sleeps so worker threads can finish, and pull and press dispatch synthetic touch streams over a
 * view.
 */
package com.solderio.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.solderio.tech.activity.AudioActivity;
import com.solderio.tech.activity.LoginActivity;
import com.solderio.tech.activity.MainActivity;
import com.solderio.tech.db.CarPreference;
import com.solderio.tech.utils.ConstantValues;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app as a person would: starts it, opens screens, sets the network, waits, pulls. */
public final class AppDriver {

	/**
	 * Private constructor, since the class only holds static methods.
	 */
	private AppDriver() {
	}

	/**
	 * Starts the launcher activity, with the storage card in, and returns the main screen it opens.
	 * As in a new process, CarPreference's instance starts empty, not bound to an earlier test's app.
	 */
	public static MainActivity login() {
		// Set before setup so the launcher activity sees a mounted card from its first lifecycle
		// call.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clearing the static field by reflection keeps CarPreference from carrying an instance
		// bound to an earlier test's application.
		ReflectionHelpers.setStaticField(CarPreference.class, "instance", null);
		// setup runs create, start and resume, so anything LoginActivity starts during those steps
		// is already recorded when next reads it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		return next(login, MainActivity.class);
	}

	/** Builds the activity that from last started, checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// activity is built once; tapCell polls with peek so the intent stays queued for this
		// call.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Passing the same intent lets the new activity read its extras through getIntent.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** On the main screen's tab, taps a grid cell and returns the screen it opens, once it opens. */
	public static <T extends Activity> T tapCell(MainActivity main, int tab, int grid, int cell, Class<T> type) {
		// The tab's fragment may attach its view later, so the grid is looked up only after
		// waitUntil has found it.
		main.setTabSelection(tab);
		waitUntil("tab " + tab, () -> main.findViewById(grid) != null);
		GridView view = (GridView) main.findViewById(grid);
		// The view, position and id are all the cell index, so cell counts from the grid's first
		// visible child, e.g. cell 0 is the first one shown.
		view.performItemClick(view.getChildAt(cell), cell, cell);
		// Peek rather than get, so the intent stays queued for next to consume.
		waitUntil("a screen to open", () -> shadowOf(main).peekNextStartedActivity() != null);
		return next(main, type);
	}

	/** Starts the app and opens the first audio category, 宝宝儿歌 (20001), from its grid. */
	public static AudioActivity audioList() {
		return tapCell(login(), ConstantValues.CATEGORY_FRAGMENT_INDEX, R.id.GridMenu, 0, AudioActivity.class);
	}

	/** Sets which networks are up; with neither, the device is offline. */
	public static void network(boolean wifi, boolean mobile) {
		// Both types get a NetworkInfo, so code asking about either one sees its state. The active
		// network prefers wifi: network(true, true) makes wifi active, network(false, true) makes
		// mobile active, and network(false, false) leaves no active network.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = info(ConnectivityManager.TYPE_WIFI, wifi);
		NetworkInfo mobileInfo = info(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
		shadowOf(cm).setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
	}

	private static NetworkInfo info(int type, boolean up) {
		// Detailed and coarse states both follow up, with subtype 0 and isAvailable equal to up.
		return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, up,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** Runs the main looper, letting worker threads go on, until the condition holds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// A 20 s wall-clock budget; each round idles the main looper so posted callbacks run,
		// checks the condition, then sleeps 20 ms so worker threads can post more.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Interruption fails the test as an AssertionError, since the method declares no
				// checked exception.
				throw new AssertionError(e);
			}
		}
		// Reached only when the budget runs out without the condition holding; what names the
		// condition in the failure message.
		fail("timed out waiting for " + what);
	}

	/** A finger drag down (pull from the top) or up (pull from the bottom) over the view. */
	public static void pull(View view, boolean down) {
		// The drag starts a quarter of the way down for a pull down or three quarters down for a
		// pull up, and moves 60 px per step over 10 moves. On an 800 px high view a pull down goes
		// from y 200 to 800 and a pull up from 600 to 0; moves are 10 ms apart and the up comes at
		// t + 120.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float from = down ? view.getHeight() / 4f : view.getHeight() * 3 / 4f;
		float step = down ? 60 : -60;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, from + 10 * step, 0));
		// Idling 500 ms of looper time lets main-thread messages the gesture posted with delays
		// run before the caller checks the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** A finger that rests on the middle of the view for a moment, then drags up a little and lifts. */
	public static void press(View view) {
		// Down at the centre, then a move 80 px up and an up at the same spot, e.g. from y 400 to
		// 320 on an 800 px view.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The 200 ms idle between down and move lets delayed messages posted on touch down run
		// while the finger rests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, y - 80, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, y - 80, 0));
	}
}
