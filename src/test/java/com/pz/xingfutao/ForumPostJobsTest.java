/*
 * Exercises the forum: the board reached from the shop home's hot topics and its paging, my posts
 * with pictures and likes, and a new post. It also covers a post's detail with comments, sharing
 * and deletion, and the full-screen picture gallery. The stub server restarts before each test,
 * and its ForumRoutes area is kept in a field so tests can seed posts and read back what the app
 * sent. board() opens the list and waits for its first page. openPost() finds a row by title on
 * that page, and titles() reads the titles. Both skip the trailing loading row.
 */
package com.pz.xingfutao;

import static com.pz.xingfutao.AppDriver.loggedInAs;
import static com.pz.xingfutao.AppDriver.profileRow;
import static com.pz.xingfutao.AppDriver.pullDown;
import static com.pz.xingfutao.AppDriver.settle;
import static com.pz.xingfutao.AppDriver.tabs;
import static com.pz.xingfutao.AppDriver.tap;
import static com.pz.xingfutao.AppDriver.text;
import static com.pz.xingfutao.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pz.xingfutao.api.ForumApi;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.sub.PostDetailFragment;
import com.pz.xingfutao.ui.sub.PostDetailImgFragment;
import com.pz.xingfutao.ui.sub.PostFragment;
import com.pz.xingfutao.ui.sub.PostListFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.zh.dayifu.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BbsRoutes;
import stubserver.ForumRoutes;
import stubserver.StubServer;

/**
 * The forum's board list (from the shop home's hot topics), a new post, a post's detail with
 * its comments, delete and share, and its pictures full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumPostJobsTest extends AppDriver {
	private static StubServer server;
	/**
	 * Forum route state of the current server, refreshed with each restart so that seeded and
	 * deleted posts belong to one test.
	 */
	private static ForumRoutes forum;

	/** Each test on the seed state: one adds a page of posts, another deletes one. */
	@Before
	public void server() {
		server = TestServer.start();
		forum = server.getState().area(ForumRoutes.class);
	}

	/** The shop home's hot topics, "more": the board list. */
	private static PostListFragment board(TabActivity tabs) {
		tap(tabs.findViewById(R.id.footer_menu_tab_store));
		ListView home = (ListView) top(tabs).getView().findViewById(R.id.list);
		// The "more" row is found by its adapter view type, 4, rather than by position, so rows
		// added before it do not break the lookup.
		int more = 0;
		while (home.getAdapter().getItemViewType(more) != 4) {
			more++;
		}
		tap(row(home, more));
		PostListFragment board = (PostListFragment) top(tabs);
		// the posts and the loading row
		TestServer.idleUntil(() -> list(board).getAdapter() != null && list(board).getAdapter().getCount() > 1);
		return board;
	}

	/**
	 * Every page driven here keeps its rows in a ListView with the id list.
	 */
	private static ListView list(BaseTitleFragment page) {
		return (ListView) page.getView().findViewById(R.id.list);
	}

	/** Taps the board's row with the title: the post's detail. */
	private static PostDetailFragment openPost(TabActivity tabs, String title) {
		// The loop stops one short of the count because the last adapter item is the loading row,
		// not a post. Only posts on the board's first page can be found.
		ListView list = list(board(tabs));
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			View row = row(list, i);
			if (text(row, R.id.title).equals(title)) {
				// performItemClick runs the list's item listener as a tap would, and settle() lets
				// the detail fragment be pushed before it is read from the top.
				list.performItemClick(row, i, i);
				settle();
				return (PostDetailFragment) top(tabs);
			}
		}
		// The failure lists the titles that were found, so a seed post that is missing or beyond
		// the first page shows at once.
		throw new AssertionError("no post " + title + " in " + titles(list));
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			titles.add(text(row(list, i), R.id.title));
		}
		return titles;
	}

	@Test
	public void boardFromTheShopHomeLoadsTheNextPageAtItsEnd() {
		// Fifteen extra posts on top of the seed posts make the board longer than one page of 15,
		// so a second page has to load.
		for (int i = 0; i < 15; i++) {
			forum.addPost(2, 3, "旧帖" + i, "内容" + i);
		}
		// The server's order for the whole hot-topics board serves as the expected row order
		// across both pages.
		List<ForumRoutes.Post> all = forum.boardPosts(0);
		TabActivity tabs = tabs();
		ListView list = list(board(tabs));
		assertEquals("热门话题", top(tabs).getTitleView().getText().toString());
		// a page of 15 and the loading row
		assertEquals(16, list.getAdapter().getCount());
		assertEquals(all.get(0).title, text(row(list, 0), R.id.title));

		// Asking for row 15, the loading row, scrolls it into view, and that is what requests the
		// next page.
		row(list, 15);
		TestServer.idleUntil(() -> list.getAdapter().getCount() > 16);
		// A count of every post plus the loading row shows the second page was appended, not
		// swapped in.
		assertEquals(all.size() + 1, list.getAdapter().getCount());
		assertEquals(all.get(all.size() - 1).title, text(row(list, all.size() - 1), R.id.title));
		// the page after it is empty: the end shows
		scrollToEnd(list);
		// The wait reads the row at index all.size(), which is the loading row right after the
		// last post. Its text changes once an empty page comes back.
		TestServer.idleUntil(() -> text(row(list, all.size()), R.id.quote).equals("全部加载完毕"));

		// pulled down, the board starts again: at its end the next page loads again
		row(list, 0);
		// A pull-down reloads from the first page, so the count falls back to 16. Reaching the end
		// again must then load the next page, which proves the all-loaded state was cleared.
		pullDown(top(tabs).getView().findViewById(R.id.pull_refresh));
		TestServer.idleUntil(() -> list.getAdapter().getCount() == 16);
		row(list, 15);
		TestServer.idleUntil(() -> list.getAdapter().getCount() > 16);
		assertEquals(all.size() + 1, list.getAdapter().getCount());
	}

	/** 我的帖子: rows scrolled into view show all their pictures, a like stays after scrolling. */
	@Test
	public void myPostsShowTheirPicturesAndKeepALikeWhenScrolled() {
		// User 2's posts are gathered straight from the server's BbsRoutes state for boards 2 to
		// 4, and their picture lists are rewritten before the app loads them.
		BbsRoutes bbs = server.getState().area(BbsRoutes.class);
		List<BbsRoutes.Post> mine = new ArrayList<BbsRoutes.Post>();
		for (int fid = 2; fid <= 4; fid++) {
			for (BbsRoutes.Post p : bbs.boardPosts(fid)) {
				if (p.userId == 2) {
					mine.add(p);
				}
			}
		}
		// newest first, as the list shows them: the first half one picture, the rest three
		mine.sort((a, b) -> Long.compare(b.time, a.time));
		for (int i = 0; i < mine.size(); i++) {
			List<String> images = mine.get(i).images;
			images.clear();
			// With six posts, for example, indices 0 to 2 (i < 3) get one picture and 3 to 5 get
			// three. The later rows then need the image views that the earlier rows hide.
			for (int n = i < mine.size() / 2 ? 1 : 3; n > 0; n--) {
				images.add("http://bbs.store.example/api/data/img/mine_" + n + ".png");
			}
		}
		loggedInAs(2, "dayifu");
		TabActivity tabs = profileRow(R.id.mMyTieZi);
		ListView list = list(top(tabs));
		// Waits until all of user 2's posts and the loading row are in the adapter.
		TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == mine.size() + 1);
		// The like is confirmed both by the toast and by the server's like record for that post
		// and user 2.
		tap(row(list, 0).findViewById(R.id.zan));
		TestServer.idleUntil(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(bbs.liked(mine.get(0).id, 2));

		// scrolled down a row at a time, the rows at the end reuse the views of the first rows
		View last = null;
		// Each row() call scrolls to its index, so walking down one row at a time makes the list
		// rebind views that have left the screen.
		for (int i = 1; i < mine.size(); i++) {
			last = row(list, i);
		}
		// The last row has three pictures, so its second and third image views must be visible
		// even if its view last showed a one-picture row.
		assertEquals(View.VISIBLE, last.findViewById(R.id.two).getVisibility());
		assertEquals(View.VISIBLE, last.findViewById(R.id.three).getVisibility());
		// Back at row 0, the like icon must still be built from the highlighted drawable after its
		// view was rebound.
		ImageView zan = (ImageView) row(list, 0).findViewById(R.id.zan);
		assertEquals(R.drawable.zan_highlight, shadowOf(zan.getDrawable()).getCreatedFromResId());
	}

	/** The post's author deletes it on another phone while the board shows it: share sends nothing. */
	@Test
	public void postDeletedMeanwhileOpensButSharesNothing() throws Exception {
		// The post is added by user 1 to board 1 and shows as the board's first row. It is then
		// deleted behind the app's back.
		ForumRoutes.Post gone = forum.addPost(1, 1, "删掉的帖子", "作者刚刚删了它");
		TabActivity tabs = tabs();
		ListView list = list(board(tabs));
		// A raw form POST to the app's own delete URL acts as the author on another phone. The 200
		// response and the null lookup confirm that the server dropped the post.
		HttpURLConnection delete = (HttpURLConnection) new URL(ForumApi.getDelPostUrl()).openConnection();
		delete.setDoOutput(true);
		delete.getOutputStream().write(("post_id=" + gone.id + "&user_id=1").getBytes("UTF-8"));
		assertEquals(200, delete.getResponseCode());
		assertNull(forum.post(gone.id));

		View row = row(list, 0);
		assertEquals("删掉的帖子", text(row, R.id.title));
		list.performItemClick(row, 0, 0);
		settle();
		PostDetailFragment detail = (PostDetailFragment) top(tabs);
		// The last share request is kept so that assertSame can prove no new request went out.
		Object before = StandInWXAPI.getLastReq();
		tap(detail.getRightButton());
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.list);
		// The popup menu's first item is share, as the author test below confirms by the request
		// it produces.
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		settle();
		assertSame(before, StandInWXAPI.getLastReq());
		// The detail page stays on top after the failed share.
		assertEquals(detail, top(tabs));
	}

	@Test
	public void newPostRefusesEmptyContentThenShowsFirst() {
		loggedInAs(2, "dayifu");
		TabActivity tabs = tabs();
		ListView list = list(board(tabs));
		// The board's right title button opens the editor. The board size before is kept so that
		// the empty submit can be shown to add nothing.
		tap(top(tabs).getRightButton());
		PostFragment post = (PostFragment) top(tabs);
		int before = forum.boardPosts(0).size();

		tap(post.getRightButton());
		assertEquals("帖子内容不能为空哦", ShadowToast.getTextOfLatestToast());
		assertEquals(before, forum.boardPosts(0).size());

		((EditText) post.getView().findViewById(R.id.post_title)).setText("新人求助");
		((EditText) post.getView().findViewById(R.id.edit)).setText("怎么泡枸杞茶？");
		// With a title and content filled in, the submit succeeds and pops back to the board. The
		// new post is then the board's first row and the server's first board post.
		tap(post.getRightButton());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertTrue(top(tabs) instanceof PostListFragment);
		assertEquals("新人求助", text(row(list, 0), R.id.title));
		assertEquals("怎么泡枸杞茶？", forum.boardPosts(0).get(0).content);
	}

	@Test
	public void loggedOutReaderLogsInAndCommentsWithAnEmoji() {
		TabActivity tabs = tabs();
		// The seed post opens for a reader who is not logged in, and its list holds the post row
		// followed by its two comments.
		PostDetailFragment detail = openPost(tabs, "夏天喝什么茶最养生？");
		ListView list = (ListView) detail.getView().findViewById(R.id.list);
		// the post and its two comments
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("我喜欢喝菊花茶", text(row(list, 1), R.id.content));

		// The not-logged-in comment bar opens the login page. After login the app returns to the
		// same detail fragment with the real comment bar.
		tap(detail.getView().findViewById(R.id.comment_pan_not_login));
		View login = top(tabs).getView();
		((EditText) login.findViewById(R.id.account_input)).setText("dayifu");
		((EditText) login.findViewById(R.id.password_input)).setText("654321");
		tap(login.findViewById(R.id.log_in_button));
		assertEquals(detail, top(tabs));
		assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.comment_pan).getVisibility());
		// someone else's post: no delete button
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.delete_button).getVisibility());

		// the emoji panel opens while nothing has the focus
		assertNull(tabs.getCurrentFocus());
		// The emoji panel must open even though no view holds the focus.
		tap(detail.getView().findViewById(R.id.emoji_switcher));
		assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.selector).getVisibility());

		EditText input = (EditText) detail.getView().findViewById(R.id.comment_input);
		// The input gets the focus both on the view and as the activity's current focus, and the
		// cursor goes after the two typed characters, where the emoji is inserted.
		input.requestFocus();
		shadowOf(tabs).setCurrentFocus(input);
		input.setText("好喝");
		input.setSelection(2);
		tap(detail.getView().findViewById(R.id.emoji_switcher));
		ViewGroup emoji = (ViewGroup) detail.getView().findViewById(R.id.selector).findViewById(R.id.container);
		// The first emoji in the panel's container goes in at the cursor.
		tap(emoji.getChildAt(0));
		tap(detail.getView().findViewById(R.id.send));

		assertEquals("发表成功，下拉查看最新回复", ShadowToast.getTextOfLatestToast());
		List<ForumRoutes.Comment> comments = forum.comments(1);
		String sent = comments.get(comments.size() - 1).content;
		// The sent text is the typed words followed by an emoji code of two digit groups inside {:
		// and :}. The new fourth row shows that raw text, drawn with one ImageSpan.
		assertTrue(sent, sent.matches("好喝\\{:\\d+_\\d+:\\}"));
		TextView shown = (TextView) row(list, 3).findViewById(R.id.content);
		assertEquals(sent, shown.getText().toString());
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
		assertEquals("dayifu", text(row(list, 3), R.id.user_name));
	}

	@Test
	public void authorSharesThenDeletesThePostAfterTheConfirm() {
		// The content is 21 characters long, and the share description keeps only its first 20.
		ForumRoutes.Post mine = forum.addPost(1, 1, "我的早餐", "燕麦牛奶加一个鸡蛋，简单又营养，推荐给大家");
		loggedInAs(1, "xiaotao");
		TabActivity tabs = tabs();
		PostDetailFragment detail = openPost(tabs, "我的早餐");

		tap(detail.getRightButton());
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.list);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		settle();
		SendMessageToWX.Req req = (SendMessageToWX.Req) StandInWXAPI.getLastReq();
		assertEquals("我的早餐", req.message.title);
		assertEquals("燕麦牛奶加一个鸡蛋，简单又营养，推荐给大", req.message.description);
		// The shared web page link carries the post's id.
		assertEquals("http://m.store.example/forum.php?post_id=" + mine.id,
				((WXWebpageObject) req.message.mediaObject).webpageUrl);

		ListView list = (ListView) detail.getView().findViewById(R.id.list);
		// The author's post row shows a delete button. Deletion happens only after the confirm
		// popup, and then the app returns to the board.
		tap(row(list, 0).findViewById(R.id.delete_button));
		PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tap(confirm.getContentView().findViewById(R.id.confirm));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(forum.post(mine.id));
		assertTrue(top(tabs) instanceof PostListFragment);
		List<String> titles = titles(list(top(tabs)));
		// The refreshed board holds as many rows as the server's board, and the deleted title is
		// no longer among them.
		assertEquals(forum.boardPosts(0).size(), titles.size());
		assertTrue(!titles.contains("我的早餐"));
	}

	@Test
	public void tappedPictureOpensFullScreenSwipesAndSaves() {
		// A post with two picture URLs. Its content row draws each one as an ImageSpan and keeps
		// the URL list in the view's tag.
		ForumRoutes.Post post = forum.addPost(1, 2, "两张图", "看图");
		post.images.add("http://bbs.store.example/api/data/img/forum_a.png");
		post.images.add("http://bbs.store.example/api/data/img/forum_b.png");
		TabActivity tabs = tabs();
		PostDetailFragment detail = openPost(tabs, "两张图");
		TextView content = (TextView) row((ListView) detail.getView().findViewById(R.id.list), 0).findViewById(R.id.content);
		Spanned text = (Spanned) content.getText();
		ImageSpan[] pictures = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, pictures.length);
		assertEquals(2, ((List<?>) content.getTag()).size());

		// a tap on the second picture
		int start = text.getSpanStart(pictures[1]);
		Layout layout = content.getLayout();
		int line = layout.getLineForOffset(start);
		// The tap point comes from the text layout. x is the second span's start offset plus 2
		// pixels and the left padding, and y is the middle of its line plus the top padding, so
		// the down and up events land on that picture.
		float x = layout.getPrimaryHorizontal(start) + 2 + content.getTotalPaddingLeft();
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2 + content.getTotalPaddingTop();
		content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		settle();
		assertTrue(top(tabs) instanceof PostDetailImgFragment);
		View gallery = top(tabs).getView();
		// Opened from the second picture, the counter reads 2/2, and paging to the first changes
		// it to 1/2.
		assertEquals("2/2", text(gallery, R.id.detail_img_count));

		((ViewPager) gallery.findViewById(R.id.detail_img_viewpager)).setCurrentItem(0);
		settle();
		assertEquals("1/2", text(gallery, R.id.detail_img_count));
		// Saving writes the current picture, and the toast ends with the saved path. The path is
		// cut after the fixed prefix, and the file at that path must not be empty.
		tap(gallery.findViewById(R.id.detail_img_down));
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("图片已保存到") && toast.endsWith("forum_a.png"));
		assertTrue(new File(toast.substring("图片已保存到".length())).length() > 0);
	}
}
