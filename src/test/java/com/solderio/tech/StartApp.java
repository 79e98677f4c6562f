package com.solderio.tech;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solderio.tech.activity.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ContentServer;

/**
 * The README's start command: starts the stub content server, launches the app's launcher activity
 * under Robolectric and prints what the main screen it lands on shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ContentServer server = new ContentServer(new File(System.getProperty("stubs.dir")));
		try {
			AppDriver.network(true, false);
			MainActivity main = AppDriver.login();
			System.out.println("== " + main.getClass().getSimpleName() + " ==");
			print(main.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
