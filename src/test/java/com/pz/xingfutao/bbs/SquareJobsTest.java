/*
 * Robolectric tests of the 广场 tab, a board's paged full list, deleting favourites and liking posts
 * from several lists, all against a stub server started once per class. Expected titles, counts
 * and likes are read straight from the server's BbsRoutes, so the asserts hold whatever posts the
 * stub serves. Board 2 is 秀私照 and board 4 is 约不约; the zhang switch shows board 3. Tests log in
 * where the server must link an action to a user, and like() expects user 2.
 */
package com.pz.xingfutao.bbs;

import static com.pz.xingfutao.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.pz.xingfutao.AppDriver;
import com.pz.xingfutao.TestServer;
import com.pz.xingfutao.ui.sub.GengduoFragment;
import com.pz.xingfutao.ui.sub.MyPostFragment;
import com.pz.xingfutao.ui.sub.WebviewItemForumFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BbsRoutes;
import stubserver.StubServer;

/** The 广场 tab, a board's full list, and liking a post from each list. */
@RunWith(RobolectricTestRunner.class)
public class SquareJobsTest extends AppDriver {
	private static StubServer server;
	/**
	 * Taken from the shared server state once, so each test reads and changes the same board data.
	 */
	private static BbsRoutes bbs;

	@BeforeClass
	public static void server() {
		server = TestServer.start();
		bbs = server.getState().area(BbsRoutes.class);
	}

	static ListView list(TabActivity tabs) {
		return (ListView) top(tabs).getView().findViewById(R.id.list);
	}

	@Test
	public void squareShowsTheBoardsRefreshesAndOpensTheBanner() {
		TabActivity tabs = tabs();
		ListView list = list(tabs);
		// banner, board switch, the five newest posts of 秀私照, 更多
		assertEquals(8, list.getCount());
		assertEquals(bbs.boardPosts(2).get(0).title, text(row(list, 2), R.id.title));
		tap(row(list, 1).findViewById(R.id.yue));
		assertEquals(bbs.boardPosts(4).get(0).title, text(row(list, 2), R.id.title));
		// On board 4, every post is shown between the two leading rows and the trailing 更多 row,
		// hence size + 3.
		assertEquals(bbs.boardPosts(4).size() + 3, list.getCount());
		tap(row(list, 1).findViewById(R.id.zhang));
		assertEquals(bbs.boardPosts(3).get(0).title, text(row(list, 2), R.id.title));

		// pull to refresh reloads from the server (and shows 秀私照 again)
		bbs.boardPosts(2).get(0).title = "刚改的标题";
		row(list, 0);
		pullDown(top(tabs).getView().findViewById(R.id.pull_refresh));
		assertEquals("刚改的标题", text(row(list, 2), R.id.title));

		// at the bottom the back-to-top button shows and takes the list up
		scrollToEnd(list);
		// getShang is the back-to-top button: visible at the end of the list, gone again once its
		// tap returns the list to position 0.
		assertEquals(View.VISIBLE, top(tabs).getShang().getVisibility());
		tap(top(tabs).getShang());
		assertEquals(0, list.getFirstVisiblePosition());
		assertEquals(View.GONE, top(tabs).getShang().getVisibility());

		tap(row(list, 0).findViewById(R.id.bbs_banner));
		assertTrue(top(tabs) instanceof WebviewItemForumFragment);
		WebView web = (WebView) top(tabs).getView().findViewById(R.id.itemforumwebView);
		assertEquals("http://bbs.store.example/bbs/portal.php?mod=topic&topicid=1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void boardListPagesByTenAndSwitchesBoards() {
		TabActivity tabs = tabs();
		ListView square = list(tabs);
		tap(row(square, square.getCount() - 1).findViewById(R.id.gengduo_btn));
		GengduoFragment more = (GengduoFragment) top(tabs);
		assertEquals("秀私照", more.getTitleView().getText().toString());
		ListView list = list(tabs);
		// Pages hold 10 posts: after the first page, row 10 is the footer saying it is loading.
		assertEquals(10 + 1, list.getCount());
		assertEquals("正在加载...", text(row(list, 10), R.id.quote));
		scrollToEnd(list);
		// Footer at row 12 with size + 1 rows means board 2 has 12 posts, all loaded after
		// scrollToEnd.
		assertEquals(bbs.boardPosts(2).size() + 1, list.getCount());
		assertEquals(bbs.boardPosts(2).get(11).title, text(row(list, 11), R.id.title));
		assertEquals("全部加载完毕", text(row(list, 12), R.id.quote));
		// down and back up: rows come back recycled from posts with fewer pictures and show all of theirs
		java.util.List<BbsRoutes.Post> posts = bbs.boardPosts(2);
		for (int n = 0; n < 2 * posts.size(); n++) {
			// n runs down then back up: with 12 posts, n = 0–11 gives p = 0–11, and n = 12–23
			// gives p = 11 down to 0. Each row is visited once going down and once coming back.
			int p = n < posts.size() ? n : 2 * posts.size() - 1 - n;
			View post = row(list, p);
			int pictures = posts.get(p).images.size();
			// A post with at least two pictures must show picture view two, and with three, view
			// three. Posts with fewer pictures are not checked, since their extra views may be
			// hidden.
			assertTrue("row " + p, pictures < 2 || post.findViewById(R.id.two).getVisibility() == View.VISIBLE);
			assertTrue("row " + p, pictures < 3 || post.findViewById(R.id.three).getVisibility() == View.VISIBLE);
		}

		tap(more.getTitleView());
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap(popup.findViewById(R.id.yuebuyue));
		assertEquals("约不约", more.getTitleView().getText().toString());
		list = list(tabs);
		assertEquals(bbs.boardPosts(4).size() + 1, list.getCount());
		assertEquals(bbs.boardPosts(4).get(0).title, text(row(list, 0), R.id.title));
		assertEquals("全部加载完毕", text(row(list, list.getCount() - 1), R.id.quote));

		// exactly one page: nothing more to load
		tap(more.getTitleView());
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap(popup.findViewById(R.id.zhangzishi));
		list = list(tabs);
		// Board 3 fills exactly one page, so the list must decide there is nothing more without a
		// second page of posts: the footer at row 10 says everything is loaded.
		assertEquals(10, bbs.boardPosts(3).size());
		assertEquals(10 + 1, list.getCount());
		assertEquals("全部加载完毕", text(row(list, 10), R.id.quote));
	}

	@Test
	public void twoFavouritesDeletedOneRightAfterTheOther() throws InterruptedException {
		loggedInAs(1, "xiaotao");
		// User 1 starts with two favourites, opened from the my_shoucang profile row.
		TabActivity tabs = profileRow(R.id.my_shoucang);
		ListView list = list(tabs);
		assertEquals(2, bbs.favourites(1).size());
		row(list, 1);
		tap(top(tabs).getRightTextButton());
		View first = row(list, 0).findViewById(R.id.delete_shoucang);
		View second = row(list, 1).findViewById(R.id.delete_shoucang);
		// the second tap comes while the first answer is on its way
		first.performClick();
		for (int t = 0; t < 500 && bbs.favourites(1).size() > 1; t++) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		second.performClick();
		settle();
		assertEquals(0, bbs.favourites(1).size());
		// only the row that says there is nothing
		assertEquals(1, list.getCount());
	}

	/** Taps the row's like icon: the server counts the like of user 2 and the icon lights up. */
	private static void like(View row, int postId) {
		ImageView zan = (ImageView) row.findViewById(R.id.zan);
		tap(zan);
		// Checks the server recorded a like by user 2, so callers must be logged in as user 2
		// first.
		assertTrue("post " + postId, bbs.liked(postId, 2));
		assertEquals(R.drawable.zan_highlight, shadowOf(zan.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Scans post ids 1 to 999 and returns the first whose title matches. If titles repeat, the
	 * lowest id wins. With no match it fails the test with the title as the message.
	 */
	private static int idOf(String title) {
		for (int id = 1; id < 1000; id++) {
			if (bbs.post(id) != null && bbs.post(id).title.equals(title)) {
				return id;
			}
		}
		throw new AssertionError(title);
	}

	@Test
	public void likeFromEachList() {
		loggedInAs(2, "dayifu");
		TabActivity tabs = tabs();
		like(row(list(tabs), 2), bbs.boardPosts(2).get(0).id);
		// Exactly one like counted: the tap sends one like, not several.
		assertEquals(1, bbs.likes(bbs.boardPosts(2).get(0).id));
		// to another board and back: the like still shows
		tap(row(list(tabs), 1).findViewById(R.id.yue));
		// Switching to board 4 and back to board 2 rebuilds the rows, so the lit icon must come
		// from the like state, not a kept view.
		tap(row(list(tabs), 1).findViewById(R.id.xiu));
		ImageView zan = (ImageView) row(list(tabs), 2).findViewById(R.id.zan);
		assertEquals(R.drawable.zan_highlight, shadowOf(zan.getDrawable()).getCreatedFromResId());
		ListView square = list(tabs);
		tap(row(square, square.getCount() - 1).findViewById(R.id.gengduo_btn));
		// In the full list of board 2, row 0 is the first post, so row 1 is its second post.
		like(row(list(tabs), 1), bbs.boardPosts(2).get(1).id);

		// search results
		tap(tabs.findViewById(R.id.footer_menu_tab_health));
		tap(top(tabs).getRightButton());
		// The search is typed and sent the same way as SearchJobsTest.search, whose helper is
		// private to that class.
		EditText bar = top(tabs).getSearchBar();
		bar.requestFocus();
		shadowOf(tabs).setCurrentFocus(bar);
		bar.setText("减肥");
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		View found = row(list(tabs), 1);
		like(found, idOf(text(found, R.id.title)));

		// the 健康 tab and its full list
		tap(tabs.findViewById(R.id.footer_menu_tab_health));
		// The 健康 tab's list is heath_right. Row 1 holds the ckgd link to the full article list,
		// and row 2 is an article.
		ListView health = (ListView) top(tabs).getView().findViewById(R.id.heath_right);
		View article = row(health, 2);
		like(article, idOf(text(article, R.id.title)));
		tap(row(health, 1).findViewById(R.id.ckgd));
		article = row(list(tabs), 1);
		like(article, idOf(text(article, R.id.title)));

		// 我的帖子
		open(tabs, new MyPostFragment(), "");
		article = row(list(tabs), 0);
		like(article, idOf(text(article, R.id.title)));
	}
}
