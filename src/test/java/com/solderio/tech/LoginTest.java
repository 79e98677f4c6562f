/*
 * Checks one launch path: with a file planted under the image cache on the card, login reaches
 * MainActivity with four tabs, the first labelled 视频, sets up cookieDB, deletes the ImgCach folder
 * and clears the first-launch flag, while a second login keeps a recreated cache.
 */
package com.solderio.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.solderio.tech.activity.MainActivity;
import com.solderio.tech.base.MyApplication;
import com.solderio.tech.db.CarPreference;
import com.solderio.tech.utils.SDCardUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void launchOpensMainWithFourTabsAndTheDatabase() throws Exception {
		File cache = new File(SDCardUtils.getSDCardPath() + "/ImgCach/sub");
		assertTrue(cache.mkdirs());
		new File(cache, "a.png").createNewFile();

		MainActivity main = AppDriver.login();

		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tab_widget);
		assertEquals(4, tabs.getChildCount());
		assertEquals("视频", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertNotNull(((MyApplication) main.getApplication()).cookieDB);
		// getParentFile is ImgCach itself, so the whole cache tree, not only sub, must be gone.
		assertFalse("first launch clears the image cache", cache.getParentFile().exists());
		assertFalse(CarPreference.getInstance(main).getClientFirstFlag());

		assertTrue(cache.mkdirs());
		AppDriver.login();
		assertTrue("a later launch keeps it", cache.exists());
	}
}
