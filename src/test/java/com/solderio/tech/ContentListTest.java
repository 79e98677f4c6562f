/*
 * Robolectric tests of the paged content lists against the server fixture that WithContentServer
 * provides. Static helpers read the data rows of a PullToRefreshListView through its
 * header-wrapping adapter and pull until a row count is reached; DownloadTest and PlaybackTest
 * reuse them. The tests page through video and audio categories and check the rows saved to
 * cookieDB. They use the server's list request counter to show that pulling past the end or
 * pulling offline sends no request, load the recommended travel cell online and then offline from
 * the database, and check that an unknown category only shows a parse error.
 */
package com.solderio.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solderio.tech.activity.AudioActivity;
import com.solderio.tech.activity.MainActivity;
import com.solderio.tech.activity.RmdVedioActivity;
import com.solderio.tech.activity.VedioActivity;
import com.solderio.tech.base.MyApplication;
import com.solderio.tech.entity.RmdInfo;
import com.solderio.tech.entity.VedioInfo;
import com.solderio.tech.utils.ConstantValues;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ContentListTest extends WithContentServer {

	/**
	 * The cast relies on the list view having wrapped its adapter for headers or footers; the
	 * wrapped adapter counts data rows only, so position 0 is the first entry.
	 */
	static ListAdapter rows(PullToRefreshListView list) {
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	static String rowName(PullToRefreshListView list, int position) {
		ListView view = list.getRefreshableView();
		// Builds a fresh row with no recycled view, so the name comes from the adapter's data, not
		// from what is on screen.
		return ((TextView) rows(list).getView(position, null, view).findViewById(R.id.channel_group_name)).getText()
				.toString();
	}

	/**
	 * Pulls and waits until the list holds count rows and the pull has ended. A finger rests on the
	 * rows while the pull still shows, as a child's does.
	 */
	static void pullUntil(PullToRefreshListView list, boolean down, int count) {
		// Selecting 0 or the row count scrolls to the top for a pull down or past the last row for
		// a pull up, so the drag starts at the edge it pulls from.
		list.getRefreshableView().setSelection(down ? 0 : rows(list).getCount());
		// The condition holds at once, so this only idles the main looper a single time to apply
		// the selection.
		AppDriver.waitUntil("scrolled", () -> true);
		AppDriver.pull(list, down);
		// Waits for the exact count, e.g. 30 after the first page and 35 after the next; a pull
		// that loads nothing waits for the count the list already has.
		AppDriver.waitUntil(count + " rows", () -> rows(list).getCount() == count);
		// If the refresh indicator still shows once the rows are in, a press over the list ends
		// it; a list that has already ended skips the press.
		if (list.isRefreshing()) {
			AppDriver.press(list);
		}
		AppDriver.waitUntil("the pull to end", () -> !list.isRefreshing());
	}

	@Test
	public void vedioListPagesThroughTheCategory() {
		// Wifi is up before login, so the list requests can reach the server.
		AppDriver.network(true, false);
		MainActivity main = AppDriver.login();
		VedioActivity vedio = AppDriver.tapCell(main, ConstantValues.HOME_FRAGMENT_INDEX, R.id.GridMenu, 0,
				VedioActivity.class);
		assertEquals("热门儿歌", ((TextView) vedio.findViewById(R.id.title_tv)).getText().toString());
		PullToRefreshListView list = (PullToRefreshListView) vedio.findViewById(R.id.expandableListView);

		// The first pull down loads 30 rows named in order from 01 to 30, and each of them is
		// stored in cookieDB.
		pullUntil(list, true, 30);
		assertEquals("热门儿歌01", rowName(list, 0));
		assertEquals("热门儿歌30", rowName(list, 29));
		MyApplication app = (MyApplication) vedio.getApplication();
		assertEquals(30, app.cookieDB.findAll(VedioInfo.class).size());

		// A pull up adds the next page, 5 rows for 35 in all; the database also holds 35, not a
		// second copy of the first 30.
		pullUntil(list, false, 35);
		assertEquals("热门儿歌35", rowName(list, 34));
		assertEquals(35, app.cookieDB.findAll(VedioInfo.class).size());

		// Requests are counted from here: a pull past the end shows the no-more toast, an offline
		// pull down shows the network error toast, and neither reaches the server.
		int requests = server.listRequests.get();
		pullUntil(list, false, 35);
		assertEquals("亲，没有更多了...", ShadowToast.getTextOfLatestToast());

		AppDriver.network(false, false);
		pullUntil(list, true, 35);
		assertEquals("亲,网络异常，无法加载更多...", ShadowToast.getTextOfLatestToast());
		assertEquals("no request past the end or offline", requests, server.listRequests.get());
	}

	@Test
	public void audioListPagesThroughTheCategory() {
		AppDriver.network(true, false);
		AudioActivity audio = AppDriver.tapCell(AppDriver.login(), ConstantValues.CATEGORY_FRAGMENT_INDEX,
				R.id.GridMenu, 1, AudioActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) audio.findViewById(R.id.expandableListView);

		// Cell 1 of the category grid pages the same way, 30 then 35 rows, then shows the no-more
		// toast without another request.
		pullUntil(list, true, 30);
		pullUntil(list, false, 35);
		assertEquals("经典儿歌35", rowName(list, 34));
		int requests = server.listRequests.get();
		pullUntil(list, false, 35);
		assertEquals("亲，没有更多了...", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, server.listRequests.get());
	}

	@Test
	public void travelCellLoadsFromTheServerThenFromTheDatabaseOffline() {
		AppDriver.network(true, false);
		MainActivity main = AppDriver.login();
		main.setTabSelection(ConstantValues.COLLECT_FRAGMENT_INDEX);
		AppDriver.waitUntil("recommend tab", () -> main.findViewById(R.id.audioGridMenu) != null);
		GridView grid = (GridView) main.findViewById(R.id.audioGridMenu);
		MyApplication app = (MyApplication) main.getApplication();

		// The travel cell is tapped twice; each time the recommended screen opens with 4 rows and
		// cookieDB still holds 4 RmdInfo rows, so a second load does not store them again.
		for (int i = 0; i < 2; i++) {
			grid.performItemClick(grid.getChildAt(4), 4, 4);
			AppDriver.waitUntil("reply", () -> shadowOf(main).peekNextStartedActivity() != null);
			RmdVedioActivity rmd = AppDriver.next(main, RmdVedioActivity.class);
			assertEquals("旅行", ((TextView) rmd.findViewById(R.id.title_tv)).getText().toString());
			assertEquals(4, rows((PullToRefreshListView) rmd.findViewById(R.id.expandableListView)).getCount());
			assertEquals("旅行01", app.getRmdInfos().get(0).getName());
			assertEquals("saved once", 4, app.cookieDB.findAll(RmdInfo.class).size());
		}

		AppDriver.network(false, false);
		// Going offline and clearing the in-memory list makes the third tap take its rows from the
		// database, and the unchanged request count shows the server was not asked.
		app.getRmdInfos().clear();
		int requests = server.listRequests.get();
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		// No wait before next: offline, the click must have started the screen already.
		RmdVedioActivity offline = AppDriver.next(main, RmdVedioActivity.class);
		assertEquals(4, rows((PullToRefreshListView) offline.findViewById(R.id.expandableListView)).getCount());
		assertEquals(requests, server.listRequests.get());
	}

	@Test
	public void unknownCategoryShowsParseErrorAndKeepsTheList() {
		AppDriver.network(true, false);
		AppDriver.login();
		// The extras name category 19999, which the test treats as unknown; after the pull the
		// error toast must show and the list must stay empty.
		Intent intent = new Intent().putExtra("resclassname", "无").putExtra("resclass", "19999");
		VedioActivity vedio = Robolectric.buildActivity(VedioActivity.class, intent).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) vedio.findViewById(R.id.expandableListView);
		AppDriver.pull(list, true);
		AppDriver.waitUntil("error toast", () -> "数据解析错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list).getCount());
	}
}
