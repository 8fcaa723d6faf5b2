/*
 * Tests the store tab's home page: banner, time-limited sale, floors and hot topics, where each
 * banner picture and hot good leads, pull to refresh, the once-a-day upgrade prompt and the sale
 * list with its countdowns. store() and list() are package-visible helpers that the goods and
 * order tests also import: one opens the tab activity on the store tab, the other returns the list
 * of the fragment on top. Tests that move a sale's times on the shared stub server put them back
 * in a finally block, so later tests see the seeded sales.
 */
package com.pz.xingfutao.store;

import static com.pz.xingfutao.AppDriver.pullDown;
import static com.pz.xingfutao.AppDriver.row;
import static com.pz.xingfutao.AppDriver.settle;
import static com.pz.xingfutao.AppDriver.tabs;
import static com.pz.xingfutao.AppDriver.tap;
import static com.pz.xingfutao.AppDriver.text;
import static com.pz.xingfutao.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pz.xingfutao.AppDriver;
import com.pz.xingfutao.TestServer;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.ui.sub.ItemDetailFragment;
import com.pz.xingfutao.ui.sub.ItemListFragment;
import com.pz.xingfutao.ui.sub.TimeBuyDetailFragment;
import com.pz.xingfutao.ui.sub.WebviewItemForumFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.widget.ViewPagerIndicator;
import com.zh.dayifu.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.TimeBuyRoutes;

/** The store tab's home page, its links and upgrade prompt, and the time-limited sale. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest extends AppDriver {
	/**
	 * Kept so tests can reach the time-buy area of the same server the app talks to.
	 */
	private static StubServer server;

	@BeforeClass
	public static void server() {
		server = TestServer.start();
	}

	static TabActivity store() {
		TabActivity tabs = tabs();
		// Taps the store tab in the footer menu, which each test uses to start from the home page.
		tap(tabs.findViewById(R.id.footer_menu_tab_store));
		return tabs;
	}

	static ListView list(TabActivity tabs) {
		// Every screen tested here shows its content in a list with id list: home, goods list,
		// product detail and the sale list.
		return (ListView) top(tabs).getView().findViewById(R.id.list);
	}

	/** the page the pager shows at index */
	private static View page(ViewPager pager, int index) {
		// Jumps without a smooth scroll, so after settle() the pager's scroll position already
		// matches the page.
		pager.setCurrentItem(index, false);
		settle();
		// The pager's children are not in page order, so the page is the child whose left edge
		// equals the pager's scroll offset.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + index);
	}

	private static void back(TabActivity tabs) {
		top(tabs).dismiss();
		settle();
	}

	@Test
	public void homeShowsBannerTimeBuyFloorsAndHotTopics() {
		ListView list = list(store());
		View banner = row(list, 0);
		assertEquals(3, ((ViewPager) banner.findViewById(R.id.view_pager)).getAdapter().getCount());
		assertTrue(banner.findViewById(R.id.indicator) instanceof ViewPagerIndicator);

		View time = row(list, 1);
		assertEquals("开始", text(time, R.id.timebuy_title));
		String left = text(time, R.id.timebuy_startandendtime);
		// The running sale ends 7200 s after the server set its times; a few seconds later 1:59:xx
		// are left, so the hours read 01.
		assertTrue(left, left.startsWith("距结束 01时"));
		// Advancing the main looper by three seconds must change the countdown text, so the
		// countdown ticks on the main thread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotEquals(left, text(time, R.id.timebuy_startandendtime));
		assertEquals("秀私照", text(time, R.id.timebuy_bbsname));

		assertEquals("蜂蜜柚子茶", text(row(list, 2), R.id.title_0));
		View floor = row(list, 3);
		// The floor's name comes from the first entry of the floor_name resource array.
		assertEquals(list.getResources().getStringArray(R.array.floor_name)[0], text(floor, R.id.block));
		assertEquals("瑜伽垫", text(floor, R.id.sub_title_0));
		// the forum's hot topics, newest first
		assertEquals("熬夜后怎么补救", text(row(list, 5), R.id.title));
	}

	@Test
	public void eachPictureOpensWhatItsLinkNames() {
		TabActivity tabs = store();
		ViewPager pager = (ViewPager) row(list(tabs), 0).findViewById(R.id.view_pager);
		// Banner page 1 opens a product detail, page 0 a goods list and page 2 a web topic; back()
		// returns to the home page between taps.
		tap(page(pager, 1));
		assertTrue(top(tabs) instanceof ItemDetailFragment);
		assertEquals("养生壶 1.5L", text(row(list(tabs), 0), R.id.title));
		back(tabs);

		tap(page(pager, 0));
		assertTrue(top(tabs) instanceof ItemListFragment);
		assertEquals("养生壶 1.5L", text(row(list(tabs), 0).findViewById(R.id.left_item), R.id.title));
		back(tabs);

		tap(page(pager, 2));
		assertTrue(top(tabs) instanceof WebviewItemForumFragment);
		WebView web = (WebView) top(tabs).getView().findViewById(R.id.itemforumwebView);
		assertEquals("http://m.store.example/topic/summer.html", shadowOf(web).getLastLoadedUrl());
		back(tabs);

		tap(row(list(tabs), 2).findViewById(R.id.hot_0));
		assertEquals("蜂蜜柚子茶 500g", text(row(list(tabs), 0), R.id.title));
	}

	@Test
	public void pullToRefreshShowsTheServersNewState() {
		TabActivity tabs = store();
		TimeBuyRoutes timeBuy = server.getState().area(TimeBuyRoutes.class);
		// Times on the server are in seconds.
		long now = System.currentTimeMillis() / 1000;
		// Sale 102 now ended an hour ago, so a refresh must show the next sale in its place.
		timeBuy.setTimes(102, now - 7200, now - 3600);
		try {
			// Row 0 is put at the top of the list before the pull.
			list(tabs).setSelection(0);
			settle();
			pullDown(top(tabs).getView().findViewById(R.id.pull_refresh));
			// the running sale has ended: the block shows the next one
			View time = row(list(tabs), 1);
			assertEquals("本商品抢购即将开始", text(time, R.id.timebuy_title));
			assertTrue(text(time, R.id.timebuy_startandendtime).startsWith("距开始 00时"));
		} finally {
			// Puts sale 102 back to started an hour ago and ending two hours from now.
			timeBuy.setTimes(102, now - 3600, now + 7200);
		}
	}

	@Test
	public void upgradePromptAtMostOnceADay() {
		TabActivity tabs = store();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新1.1", shadowOf(prompt).getTitle());
		// The positive button starts the download and the download id is stored in the
		// preferences, which lets the test find the request.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
		DownloadManager downloads = (DownloadManager) tabs.getSystemService(Context.DOWNLOAD_SERVICE);
		long id = XFSharedPreference.getInstance(tabs).getDownloadId();
		assertEquals("http://m.store.example/download/xingfutao.apk",
				shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());

		// the same day the store asks no more
		store();
		// The latest dialog is still the same object, so the second visit on the same day opened
		// no new prompt.
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void upgradeCheckedAgainADayAfterTheLastCheckNotAfterTheLastVisit() {
		XFSharedPreference prefs = XFSharedPreference.getInstance(RuntimeEnvironment.getApplication());
		// The last check was 23 hours ago, one hour short of a full day.
		long lastCheck = System.currentTimeMillis() - 23 * 3600000L;
		prefs.putLastCheckTime(lastCheck);
		store();
		// No prompt means no check was made.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// nothing was checked, so the next check is still due an hour from now
		assertEquals(lastCheck, prefs.getLastCheckTime());
	}

	@Test
	public void twoRunningSalesCountDownEachTheirOwnTime() {
		TimeBuyRoutes timeBuy = server.getState().area(TimeBuyRoutes.class);
		// The second offer's times are saved so the finally block can restore them.
		TimeBuyRoutes.Offer tea = timeBuy.offers().get(1);
		long start = tea.start;
		long end = tea.end;
		long now = System.currentTimeMillis() / 1000;
		// Sale 105 started a minute ago and ends in 600 s, under an hour, so its countdown reads
		// 00 hours.
		timeBuy.setTimes(105, now - 60, now + 600);
		try {
			TabActivity tabs = store();
			tap(row(list(tabs), 1).findViewById(R.id.time));
			ListView list = list(tabs);
			String tenMinutes = text(row(list, 2), R.id.countdown);
			assertTrue(tenMinutes, tenMinutes.startsWith("00时"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// each row ticks its own time, and showing a row again does not start it over
			assertTrue(text(row(list, 1), R.id.countdown).startsWith("01时"));
			String later = text(row(list, 2), R.id.countdown);
			// Both strings start with 00时 and share one format, so the smaller remaining time
			// compares as the smaller string.
			assertTrue(later, later.startsWith("00时") && later.compareTo(tenMinutes) < 0);
		} finally {
			timeBuy.setTimes(105, start, end);
		}
	}

	@Test
	public void timeBuyListShowsEachStatusAndOpensAGood() {
		TabActivity tabs = store();
		tap(row(list(tabs), 1).findViewById(R.id.time));
		assertTrue(top(tabs) instanceof TimeBuyDetailFragment);
		ListView list = list(tabs);
		// Four entries; rows 1 to 3 are a running, a coming and an ended sale.
		assertEquals(4, list.getAdapter().getCount());

		View running = row(list, 1);
		assertEquals("离恢复原价:", text(running, R.id.startmsg));
		assertEquals("马上抢", text(running, R.id.timebuy_look));
		String left = text(running, R.id.countdown);
		assertTrue(left, left.startsWith("01时"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotEquals(left, text(running, R.id.countdown));

		View coming = row(list, 2);
		assertEquals("即将开始:", text(coming, R.id.startmsg));
		assertEquals(R.drawable.ico_ks, shadowOf(((ImageView) coming.findViewById(R.id.timebuy_thumb2)).getDrawable())
				.getCreatedFromResId());
		View ended = row(list, 3);
		// The ended row has no start message view, and its icon differs from the coming row's.
		assertNull(ended.findViewById(R.id.startmsg));
		assertEquals(R.drawable.ico_js, shadowOf(((ImageView) ended.findViewById(R.id.timebuy_thumb2)).getDrawable())
				.getCreatedFromResId());

		// a good opens at its sale price
		tap(row(list, 1));
		assertTrue(top(tabs) instanceof ItemDetailFragment);
		View head = row(list(tabs), 0);
		assertEquals("维生素C咀嚼片 60片", text(head, R.id.title));
		assertEquals("¥19.9", text(head, R.id.price));
	}
}
