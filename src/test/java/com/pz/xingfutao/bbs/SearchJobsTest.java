/*
 * Robolectric tests that drive the 健康 tab's search through the real UI against a stub server. The
 * server is started once for the class, and every test shares it. Each test builds a TabActivity
 * with tabs(), opens the search page with hunt(), and runs searches with search() or taps on rows.
 * It then reads whichever list is on top through list() and row(). Changes a test makes through
 * server.getState() are never undone here, so later tests see them.
 */
package com.pz.xingfutao.bbs;

import static com.pz.xingfutao.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.pz.xingfutao.AppDriver;
import com.pz.xingfutao.TestServer;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.ui.sub.BbsFindFragment;
import com.pz.xingfutao.ui.sub.BbsHuntFragment;
import com.pz.xingfutao.ui.sub.GengduoFragment;
import com.pz.xingfutao.ui.sub.ItemListFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BbsRoutes;
import stubserver.ShopRoutes;
import stubserver.StubServer;

/** Search from the 健康 tab: hot words, history, results and their full lists. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends AppDriver {
	private static StubServer server;

	@BeforeClass
	public static void server() {
		server = TestServer.start();
	}

	/**
	 * Works only from a fresh tabs() screen: the health footer tab is selected, then the top
	 * page's right button opens the search page. The cast throws ClassCastException if anything
	 * else ends up on top.
	 */
	private static BbsHuntFragment hunt(TabActivity tabs) {
		tap(tabs.findViewById(R.id.footer_menu_tab_health));
		tap(top(tabs).getRightButton());
		return (BbsHuntFragment) top(tabs);
	}

	/** Types the key into the search bar and presses the keyboard's search key. */
	private static void search(TabActivity tabs, String key) {
		EditText bar = top(tabs).getSearchBar();
		bar.requestFocus();
		// The activity's current focus is set on the shadow as well, so code that asks the
		// activity for its focused view finds the bar.
		shadowOf(tabs).setCurrentFocus(bar);
		bar.setText(key);
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	/**
	 * Looked up on whatever fragment is on top when called, so a ListView kept by the caller stays
	 * tied to the page it came from.
	 */
	private static ListView list(TabActivity tabs) {
		return (ListView) top(tabs).getView().findViewById(R.id.list);
	}

	private static void back(TabActivity tabs) {
		tabs.onBackPressed();
		settle();
	}

	@Test
	public void hotWordsAndHistory() {
		TabActivity tabs = tabs();
		BbsHuntFragment hunt = hunt(tabs);
		ListView list = list(tabs);
		// 热门搜索 and the server's five hot words
		assertEquals(6, list.getCount());
		assertEquals("减肥", text(row(list, 2), R.id.hot_title));

		search(tabs, "失眠");
		assertTrue(top(tabs) instanceof BbsFindFragment);
		assertEquals("失眠", top(tabs).getTitleView().getText().toString());
		// The hunt page's list object is kept in list, so reading it again after back() shows that
		// page's rebuilt rows.
		back(tabs);
		// the history row (and its clear row) come first now; a hot word is searched and kept too
		assertEquals("失眠", text(row(list, 1), R.id.text1));
		// With the clear row and one history row now in front, every hot word moves down by 2, so
		// 减肥 goes from row 2 to row 4.
		tap(row(list, 4).findViewById(R.id.hunt_layout));
		assertEquals("减肥", top(tabs).getTitleView().getText().toString());
		back(tabs);
		// One history row holds two keywords, in text1 and text2. They are compared as a set
		// because their order in the row is not fixed by this test.
		View history = row(list, 1);
		assertEquals(new HashSet<String>(Arrays.asList("失眠", "减肥")),
				new HashSet<String>(Arrays.asList(text(history, R.id.text1), text(history, R.id.text2))));
		// Tapping the second keyword searches it, so the title of the page that opens must equal
		// whatever text2 showed.
		tap(history.findViewById(R.id.text2));
		assertEquals(text(history, R.id.text2), top(tabs).getTitleView().getText().toString());
		back(tabs);

		// The find_clean button in row 0 empties the history. The list returns to header plus five
		// hot words, and no page is opened.
		tap(row(list, 0).findViewById(R.id.find_clean));
		assertEquals(6, list.getCount());
		assertSame(hunt, top(tabs));
	}

	@Test
	public void aLongHistoryScrolledDownAndBackKeepsItsKeywords() {
		Set<String> saved = new HashSet<String>();
		// 24 keywords, 词10 to 词33, are saved before tabs() is called, so the search page reads
		// them when it first builds its list. At two keywords a row, they fill 12 history rows.
		for (int k = 10; k < 34; k++) {
			saved.add("词" + k);
		}
		XFSharedPreference.getInstance(RuntimeEnvironment.getApplication()).putSearchList(saved);
		TabActivity tabs = tabs();
		hunt(tabs);
		ListView list = list(tabs);
		row(list, 0);
		Map<Integer, String> shown = historyRows(list);
		// More than two history rows must be on screen, or the comparison after scrolling would
		// prove little.
		assertTrue(shown.size() > 2);
		// Ten steps of 150 px down, then ten of 150 px up, with the main looper idled after each
		// step so the list can lay out and recycle rows. The list ends back at position 0, and
		// each position must show the same keyword pair as before.
		for (int dy : new int[] { 150, -150 }) {
			for (int n = 0; n < 10; n++) {
				list.scrollListBy(dy);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		assertEquals(0, list.getFirstVisiblePosition());
		assertEquals(shown, historyRows(list));
	}

	/** the keyword pairs of the history rows on screen, by position */
	private static Map<Integer, String> historyRows(ListView list) {
		Map<Integer, String> rows = new HashMap<Integer, String>();
		for (int c = 0; c < list.getChildCount(); c++) {
			View row = list.getChildAt(c);
			if (row.findViewById(R.id.text1) != null) {
				// Keyed by adapter position (first visible position + child index). Rows without
				// text1, such as headers and hot words, are skipped.
				rows.put(list.getFirstVisiblePosition() + c, text(row, R.id.text1) + " " + text(row, R.id.text2));
			}
		}
		return rows;
	}

	@Test
	public void resultsAndTheirFullLists() {
		ShopRoutes shop = server.getState().area(ShopRoutes.class);
		// Goods 101 to 104 get "桃的" in front of their names, so all four now match the search key
		// "的".
		for (int id = 101; id <= 104; id++) {
			shop.goods(id).name = "桃的" + shop.goods(id).name;
		}
		loggedInAs(2, "dayifu");
		TabActivity tabs = tabs();
		hunt(tabs);
		// "的" finds 5 entries, 17 articles and the 4 goods: three of each, each with "more"
		search(tabs, "的");
		ListView found = list(tabs);
		assertEquals("相关百科", text(row(found, 0), R.id.find_BW_text));
		assertEquals("相关文章", text(row(found, 5), R.id.find_BW_text));
		// 12 rows, traced from the asserts: 百科 header at 0, entries 1–3, "more" at 4; 文章 header at
		// 5, articles 6–8, "more" at 9; then the goods "more" row at 10 and one goods row at 11.
		assertEquals(12, found.getCount());
		assertEquals("桃的蜂蜜柚子茶 500g", text(row(found, 11), R.id.cp_name1));
		// a liked article keeps its lit icon when it scrolls back into view
		tap(row(found, 6).findViewById(R.id.zan));
		// Asking for row 11 moves the list away from row 6, so the like icon read next comes from
		// a row that has been laid out again.
		row(found, 11);
		ImageView zan = (ImageView) row(found, 6).findViewById(R.id.zan);
		assertEquals(R.drawable.zan_highlight, shadowOf(zan.getDrawable()).getCreatedFromResId());

		tap(row(found, 4).findViewById(R.id.find_gengduo));
		assertTrue(top(tabs) instanceof GengduoFragment);
		assertEquals(5 + 1, list(tabs).getCount());
		back(tabs);
		tap(row(found, 9).findViewById(R.id.find_gengduo));
		ListView articles = list(tabs);
		// The first page holds 10 articles plus the footer row; scrollToEnd loads the rest, giving
		// 17 plus the footer, with the footer at position 17.
		assertEquals(10 + 1, articles.getCount());
		scrollToEnd(articles);
		assertEquals(17 + 1, articles.getCount());
		assertEquals("全部加载完毕", text(row(articles, 17), R.id.quote));
		back(tabs);

		tap(row(found, 10).findViewById(R.id.find_cp_gengduo));
		ItemListFragment items = (ItemListFragment) top(tabs);
		assertEquals("的", items.getArguments().getString("search_key"));
		// two goods a row, then the footer
		assertEquals(3, list(tabs).getCount());
		assertEquals("桃的瑜伽垫 加厚防滑", text(row(list(tabs), 1).findViewById(R.id.right_item), R.id.title));
	}
	@Test
	public void leavingBeforeTheResultsArrive() {
		TabActivity tabs = tabs();
		BbsHuntFragment hunt = hunt(tabs);
		EditText bar = hunt.getSearchBar();
		bar.requestFocus();
		shadowOf(tabs).setCurrentFocus(bar);
		bar.setText("失眠");
		// 取消 at once: the server holds the results until the page is closed, and they open nothing
		synchronized (server.getState()) {
			bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			tap(hunt.getRightTextButton());
		}
		settle();
		assertFalse(top(tabs) instanceof BbsFindFragment);
		assertFalse(top(tabs) instanceof BbsHuntFragment);
	}

	@Test
	public void fullArticleListRefreshesFromItsFirstPageAndSwitchesToABoard() {
		BbsRoutes bbs = server.getState().area(BbsRoutes.class);
		TabActivity tabs = tabs();
		hunt(tabs);
		search(tabs, "的");
		tap(row(list(tabs), 9).findViewById(R.id.find_gengduo));
		GengduoFragment more = (GengduoFragment) top(tabs);
		ListView articles = list(tabs);
		String first = text(row(articles, 0), R.id.title);
		scrollToEnd(articles);
		assertEquals(17 + 1, articles.getCount());
		// The list is brought back to position 0 before the pull-down gesture, which applies at
		// the top of the list.
		row(articles, 0);
		pullDown(more.getView().findViewById(R.id.pull_refresh));
		// The refresh drops the loaded second page and returns to the first 10 articles plus the
		// footer, with the same first title.
		assertEquals(10 + 1, articles.getCount());
		assertEquals(first, text(row(articles, 0), R.id.title));

		tap(more.getTitleView());
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The yuebuyue entry of the title popup switches the same GengduoFragment to board 4,
		// whose posts are then compared with the server's list.
		tap(popup.findViewById(R.id.yuebuyue));
		assertEquals("约不约", more.getTitleView().getText().toString());
		ListView board = list(tabs);
		assertEquals(bbs.boardPosts(4).get(0).title, text(row(board, 0), R.id.title));
		assertEquals(bbs.boardPosts(4).size() + 1, board.getCount());
	}
}
