/*
 * Drives the health tab and the encyclopedia tab against the server's bbs area. The health tab
 * shows topics on the left and, on the right, a tag-cloud row, a more-link row and then the
 * articles. The encyclopedia tab shows categories on the left, entries grouped under letter
 * headers on the right, and a letter bar. The bbs area is held in a static field so tests can tag
 * posts, retitle them or read likes in the same state the app fetches. Row indexes count the
 * header rows, so on the health list the articles start at row 2.
 */
package com.pz.xingfutao.bbs;

import static com.pz.xingfutao.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pz.xingfutao.AppDriver;
import com.pz.xingfutao.TestServer;
import com.pz.xingfutao.ui.sub.BbsFindFragment;
import com.pz.xingfutao.ui.sub.BbsPostFragment;
import com.pz.xingfutao.ui.sub.Health_GengDuo;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.BbsRoutes;
import stubserver.StubServer;

/** The 健康 and 百科 tabs. */
@RunWith(RobolectricTestRunner.class)
public class HealthBaikeJobsTest extends AppDriver {
	private static StubServer server;
	/**
	 * Set once per class in server(). Changes made through it last for the whole class.
	 */
	private static BbsRoutes bbs;

	@BeforeClass
	public static void server() {
		server = TestServer.start();
		bbs = server.getState().area(BbsRoutes.class);
	}

	@Test
	public void healthTagsPostsAndMore() {
		// 养生 gets 12 articles: ten on the tab, the rest behind 查看更多
		for (int id = 1; id <= 8; id++) {
			// Posts 1 to 8 join 101 to 104, which the server already tags, for twelve articles in
			// the first topic. The next test lists all twelve.
			bbs.post(id).healthTag = 1;
		}
		TabActivity tabs = tabs();
		tap(tabs.findViewById(R.id.footer_menu_tab_health));
		View page = top(tabs).getView();
		ListView left = (ListView) page.findViewById(R.id.heath_left);
		ListView right = (ListView) page.findViewById(R.id.heath_right);
		assertEquals("养生", text(row(left, 0), R.id.health_title));
		assertEquals(3, left.getCount());
		ViewGroup cloud = (ViewGroup) row(right, 0).findViewById(R.id.health_top);
		assertEquals("熬夜", ((TextView) cloud.getChildAt(1)).getText().toString());
		// Ten articles on the tab, plus the tag-cloud row and the more row.
		assertEquals(10 + 2, right.getCount());
		assertEquals("午睡多久最合适", text(row(right, 2), R.id.title));

		// The same control toggles the tag cloud open and shut, and its label follows.
		tap(row(right, 0).findViewById(R.id.linear));
		assertEquals("收起", text(row(right, 0), R.id.health_GD));
		tap(row(right, 0).findViewById(R.id.linear));
		assertEquals("查看更多", text(row(right, 0), R.id.health_GD));

		// The second tag in the cloud opens a find page titled with that tag.
		tap(((ViewGroup) row(right, 0).findViewById(R.id.health_top)).getChildAt(1));
		assertTrue(top(tabs) instanceof BbsFindFragment);
		assertEquals("熬夜", top(tabs).getTitleView().getText().toString());
		tabs.onBackPressed();
		settle();

		tap(row(right, 1).findViewById(R.id.ckgd));
		Health_GengDuo more = (Health_GengDuo) top(tabs);
		assertEquals("养生", more.getTitleView().getText().toString());
		ListView all = (ListView) more.getView().findViewById(R.id.list);
		// The more page shows a first page of ten plus a footer row. Scrolling to the end fetches
		// the last two, and the footer moves to row 12.
		assertEquals(10 + 1, all.getCount());
		scrollToEnd(all);
		assertEquals(12 + 1, all.getCount());
		assertEquals("全部加载完毕", text(row(all, 12), R.id.quote));
		tabs.onBackPressed();
		settle();

		// another topic, then pull down: the reload shows what the server holds now
		tap(row(left, 1).findViewById(R.id.health));
		assertEquals("跑步", ((TextView) ((ViewGroup) row(right, 0).findViewById(R.id.health_top)).getChildAt(0)).getText());
		assertEquals(3 + 2, right.getCount());
		// The title is changed on the server only. The list shows it only after the pull-down
		// reload.
		bbs.post(105).title = "跑步前要热身";
		row(right, 0);
		pullDown(page.findViewById(R.id.refreshable_view));
		// Row 4 is the last of the 3 + 2 rows, the article whose title was changed.
		TestServer.idleUntil(() -> {
			View shown = row(right, 4);
			return shown != null && "跑步前要热身".equals(text(shown, R.id.title));
		});
	}

	@Test
	public void healthLikeAndPictures() {
		// 养生 as in the test above; every article with one picture, the tenth (post 1) with three
		int[] tag = { 104, 103, 8, 7, 6, 5, 4, 3, 2, 1, 102, 101 };
		for (int id : tag) {
			bbs.post(id).healthTag = 1;
			bbs.post(id).images.clear();
			// Three pictures for post 1 and one for every other post.
			for (int n = 1; n <= (id == 1 ? 3 : 1); n++) {
				bbs.post(id).images.add("http://bbs.store.example/bbs/data/attachment/forum/" + id + "_" + n + ".png");
			}
		}
		loggedInAs(3, "taomei");
		TabActivity tabs = tabs();
		tap(tabs.findViewById(R.id.footer_menu_tab_health));
		ListView right = (ListView) top(tabs).getView().findViewById(R.id.heath_right);
		// Row 2 is the first article, post 104, so its like is recorded for user 3.
		tap(row(right, 2).findViewById(R.id.zan));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertTrue(bbs.liked(104, 3));
		// scrolled away and back, the liked article still shows its like
		row(right, right.getCount() - 1);
		ImageView zan = (ImageView) row(right, 2).findViewById(R.id.zan);
		assertEquals(R.drawable.zan_highlight, shadowOf(zan.getDrawable()).getCreatedFromResId());

		// on 查看更多 the three-picture row, scrolled down to, shows all three
		tap(row(right, 1).findViewById(R.id.ckgd));
		ListView all = (ListView) top(tabs).getView().findViewById(R.id.list);
		// Rows 1 to 8 are reached in turn, so the list scrolls step by step down to row 9.
		for (int p = 1; p < 9; p++) {
			row(all, p);
		}
		View three = row(all, 9);
		assertEquals(View.VISIBLE, three.findViewById(R.id.two).getVisibility());
		assertEquals(View.VISIBLE, three.findViewById(R.id.three).getVisibility());
	}

	private static void touchLetter(View bar, int index) {
		long t = SystemClock.uptimeMillis();
		// The bar is cut into 27 equal bands, and y is the middle of band index. On a 540-pixel
		// bar, index 3 gives 540 × 3.5 / 27 = 70.
		float y = bar.getHeight() * (index + 0.5f) / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		// The bar's handling of the down touch runs before the up arrives.
		settle();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, y, 0));
		settle();
	}

	@Test
	public void encyclopediaByLetter() {
		TabActivity tabs = tabs();
		tap(tabs.findViewById(R.id.footer_menu_tab_baike));
		View page = top(tabs).getView();
		ListView left = (ListView) page.findViewById(R.id.baike_left);
		ExpandableListView right = (ExpandableListView) page.findViewById(R.id.elist);
		assertEquals("常见病", text(row(left, 0), R.id.health_title));
		// 9 entries of 常见病 under 9 letters, all groups open
		assertEquals(18, right.getCount());
		assertEquals("B", text(row(right, 0), R.id.name));
		assertEquals("白内障", text(row(right, 1), R.id.name));
		assertEquals("W", text(row(right, 16), R.id.name));

		row(right, 0);
		// Touching band 3 scrolls the list so the D header is the first visible child.
		touchLetter(page.findViewById(R.id.assort), 3);
		assertEquals("D", text(right.getChildAt(0), R.id.name));

		tap(row(left, 1).findViewById(R.id.health));
		assertEquals(6, right.getCount());
		assertEquals("阿司匹林", text(row(right, 1), R.id.name));
		assertEquals("维生素C", text(row(right, 5), R.id.name));
		// Row 3 is an entry of the second category. Tapping it opens a post titled with that
		// entry.
		tap(row(right, 3));
		assertTrue(top(tabs) instanceof BbsPostFragment);
		assertEquals("布洛芬", top(tabs).getTitleView().getText().toString());
	}

	@Test
	public void letterTouchedBeforeEntriesArrive() throws java.io.IOException {
		TabActivity tabs = tabs();
		// a connection that answers nothing yet: the entries have not arrived
		try (java.net.ServerSocket slow = new java.net.ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
			tap(tabs.findViewById(R.id.footer_menu_tab_baike));
			touchLetter(top(tabs).getView().findViewById(R.id.assort), 3);
			// Touching a letter with no entries loaded leaves the list empty and does not fail.
			assertEquals(0, ((ExpandableListView) top(tabs).getView().findViewById(R.id.elist)).getCount());
		} finally {
			// The proxy goes back to the server, so later tests in the class get answers.
			server.useAsProxy();
		}
	}

	@Test
	public void encyclopediaAfterTurningThePhone() {
		ActivityController<TabActivity> phone = Robolectric.buildActivity(TabActivity.class).setup();
		settle();
		tap(phone.get().findViewById(R.id.footer_menu_tab_baike));
		// Recreating simulates turning the phone. The tab is tapped again on the new instance
		// before the second category is picked.
		phone.recreate();
		settle();
		TabActivity tabs = phone.get();
		tap(tabs.findViewById(R.id.footer_menu_tab_baike));
		View page = top(tabs).getView();
		tap(row((ListView) page.findViewById(R.id.baike_left), 1).findViewById(R.id.health));
		assertEquals("阿司匹林", text(row((ExpandableListView) page.findViewById(R.id.elist), 1), R.id.name));
	}
}
