/*
 * Tests the news list screen against the local server, holding AsyncTask work on a paused executor
 * so each test decides when loads run. It covers the first page, load-more and its end, refresh,
 * the placeholder rows after a failed load, the screen appearing before slow replies, and row
 * details.
 */
package com.torrabex.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends PortalTestCase {
	/**
	 * Queues every AsyncTask until runAll executes them.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private MainActivity news;
	private ListView list;

	@Before
	public void openNews() {
		// the load tasks run when the test says
		ShadowPausedAsyncTask.overrideExecutor(background);
		news = open();
		list = news.findViewById(R.id.newslist);
		background.runAll();
		// runAll finishes the load's background part; idle then delivers its result to the list on
		// the main looper.
		idle();
	}

	private static MainActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("LogName", "zhangsan");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private void click(int id) {
		news.findViewById(id).performClick();
		background.runAll();
		idle();
	}

	/** The rows that the list shows: the adapter's count as last notified, less the footer. */
	private int rows() {
		return list.getCount() - list.getFooterViewsCount();
	}

	private String title(int row) {
		return (String) ((Map<?, ?>) list.getItemAtPosition(row)).get("newslist_item_title");
	}

	@Test
	public void showsMenuTitleBarAndFirstPageOfCategoryOne() throws Exception {
		// Five rows on the first page, the baseline the later counts build on.
		assertEquals(5, rows());
		assertEquals("公司年会圆满举行", title(0));
		assertEquals("公司年会圆满举行",
				((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		LinearLayout menu = news.findViewById(R.id.linearLayoutMenu);
		waitFor(() -> menu.getChildCount() == 3);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void screenIsUpBeforeTheVersionReplyAndTheFirstPageComeIn() throws Exception {
		// the version reply (a new version) is held until the screen is up
		CountDownLatch held = new CountDownLatch(1);
		// Answers the version request only after the latch opens, so no reply can reach the screen
		// while it opens.
		server.createContext("/Home/AndroidBanBenHao", exchange -> {
			try {
				held.await();
			} catch (InterruptedException e) {
			}
			byte[] reply = "{\"title\":\"新版本\",\"Version\":\"2.0\",\"isAuto\":\"0\",\"Context\":\"\"}"
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		try {
			ListView rowsLater = open().findViewById(R.id.newslist);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			// Zero rows because this second activity's load task sits on the paused executor,
			// which this test never runs.
			assertEquals(0, rowsLater.getCount() - rowsLater.getFooterViewsCount());
		} finally {
			// Released in finally so the server thread is not left blocked if an assertion fails.
			held.countDown();
		}
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void loadMoreAppendsThenSaysNoMoreNews() {
		click(R.id.loadmore_btn);
		// Load more appended two rows to the five: 5 + 2 = 7, the sixth being the next page's
		// first item.
		assertEquals(7, rows());
		assertEquals("春季运动会报名开始", title(5));

		click(R.id.loadmore_btn);
		// The second click finds nothing further, so the count stays 7 and the no-more toast
		// appears.
		assertEquals(7, rows());
		assertEquals(news.getString(R.string.no_more_news), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshReloadsFromTheStart() {
		click(R.id.loadmore_btn);
		click(R.id.titlebar_refresh);
		// Refresh drops the appended rows and reloads the first page, back to five.
		assertEquals(5, rows());
		assertEquals("公司年会圆满举行", title(0));
	}

	@Test
	public void failedLoadAddsPlaceholderRowsAndSaysSo() {
		stopServer();
		click(R.id.loadmore_btn);
		// With the server stopped, the failed load adds ten placeholder rows to the five shown: 5
		// + 10 = 15.
		assertEquals(15, rows());
		assertEquals(news.getString(R.string.load_news_failure), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingARowShowsItsDetails() {
		// Row 1 is the second item; its details intent carries the list, the position and the
		// category name.
		shadowOf(list).performItemClick(1);
		Intent details = shadowOf(news).getNextStartedActivity();
		NewsDetailsActivity screen = Robolectric.buildActivity(NewsDetailsActivity.class, details)
				.setup().get();
		assertEquals("关于我们", text(screen, R.id.newsdetails_titlebar_title));
		assertEquals("新办公楼正式启用", text(screen, R.id.news_body_title));
		assertEquals("行政部  2013-03-02", text(screen, R.id.news_body_ptime_source));
		assertEquals("公司总部迁入新办公楼，环境焕然一新。", text(screen, R.id.news_body_details));
	}

	private static String text(NewsDetailsActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
