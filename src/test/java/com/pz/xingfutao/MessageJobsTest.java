/*
 * Drives the messages page and the private chat through the app's UI against a stub server started
 * once for the class, then checks each screen change against the server's stored state. Each test
 * logs in as a different user and opens the page from the profile tab. It reads the server's
 * prompts or messages to predict the list's row count and content. The prompt helper finds a row
 * by its type label, so most assertions do not depend on row order; the recycled-view test adds
 * its own two prompts and checks their order.
 */
package com.pz.xingfutao;

import static com.pz.xingfutao.AppDriver.loggedInAs;
import static com.pz.xingfutao.AppDriver.profile;
import static com.pz.xingfutao.AppDriver.row;
import static com.pz.xingfutao.AppDriver.settle;
import static com.pz.xingfutao.AppDriver.tabs;
import static com.pz.xingfutao.AppDriver.tap;
import static com.pz.xingfutao.AppDriver.text;
import static com.pz.xingfutao.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pz.xingfutao.ui.sub.BbsPostFragment;
import com.pz.xingfutao.ui.sub.BbsXiaoXiFragment;
import com.pz.xingfutao.ui.sub.PrivateMessageFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BbsRoutes;
import stubserver.ForumRoutes;
import stubserver.StubServer;

/** The messages page (reply, private and system prompts) and the private chat. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends AppDriver {
	/**
	 * Shared by every test in the class; tests read and change its state directly, both to set up
	 * cases and to check what the app sent.
	 */
	private static StubServer server;

	@BeforeClass
	public static void server() {
		server = TestServer.start();
	}

	/** the row of the messages list whose kind reads type */
	private static View prompt(ListView list, String type) {
		// Fetched once and its result discarded before the loop, so only its effect on the list
		// matters here.
		row(list, 0);
		// Stops before the last index because the list holds one row more than the server's
		// prompts: with 3 prompts getCount() is 4, and only rows 0 to 2 are searched.
		for (int i = 0; i < list.getCount() - 1; i++) {
			if (text(row(list, i), R.id.bbs_xiaoxi_type).equals(type)) {
				return row(list, i);
			}
		}
		// Fails the test instead of returning null when no row carries that type.
		throw new AssertionError("no " + type);
	}

	@Test
	public void promptsOpenTheirPostOrChatAndAreDeletedInEditMode() {
		loggedInAs(1, "xiaotao");
		TabActivity tabs = profile();
		tap(top(tabs).getLeftButton());
		BbsXiaoXiFragment page = (BbsXiaoXiFragment) top(tabs);
		ListView list = (ListView) page.getView().findViewById(R.id.list);
		assertEquals("dayifu 回复了你的帖子\"今天的新发型\"", text(prompt(list, "新回复"), R.id.bbs_xiaoxi_content));
		// The count is taken from the server so the seed data is not hard-coded; the list shows
		// one row beyond it.
		int prompts = server.getState().area(BbsRoutes.class).prompts(1).size();
		assertEquals(prompts + 1, list.getCount());
		assertEquals("欢迎加入幸福桃社区，每日签到可领积分", text(prompt(list, "系统消息"), R.id.bbs_xiaoxi_content));

		// Each tap must push its page; dismiss and settle bring the messages page back to the top
		// before the next tap.
		tap(prompt(list, "新回复").findViewById(R.id.xiaoxi_linear));
		assertTrue(top(tabs) instanceof BbsPostFragment);
		top(tabs).dismiss();
		settle();
		tap(prompt(list, "新私信").findViewById(R.id.xiaoxi_linear));
		assertTrue(top(tabs) instanceof PrivateMessageFragment);
		top(tabs).dismiss();
		settle();

		// The right title button switches to edit mode, shown by its label becoming 完成, which
		// makes each row's close control visible.
		tap(page.getRightTextButton());
		assertEquals("完成", page.getRightTextButton().getText().toString());
		View system = prompt(list, "系统消息");
		assertEquals(View.VISIBLE, system.findViewById(R.id.bbs_xiaoxi_close).getVisibility());
		tap(system.findViewById(R.id.bbs_xiaoxi_image_close));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// One delete removes a row and a server prompt: with n seeded prompts the list goes from
		// n+1 to n rows, and the server from n to n-1.
		assertEquals(prompts, list.getCount());
		assertEquals(prompts - 1, server.getState().area(BbsRoutes.class).prompts(1).size());
	}

	@Test
	public void aSystemRowInARecycledViewOpensNothingAndTheLastDeleteLeavesNoRows() {
		loggedInAs(3, "taomei");
		BbsRoutes bbs = server.getState().area(BbsRoutes.class);
		// After these two adds user 3 has exactly two prompts, as the empty check at the end
		// shows, and the reply is listed first.
		bbs.addPrompt(3, "2", "http://bbs.store.example/bbs/static/image/system.png", "欢迎加入幸福桃社区，每日签到可领积分", "");
		bbs.addPrompt(3, "1", "http://bbs.store.example/bbs/uc_server/data/avatar/2.png", "dayifu 回复了你的帖子\"今天的新发型\"", "1");
		TabActivity tabs = profile();
		tap(top(tabs).getLeftButton());
		BbsXiaoXiFragment page = (BbsXiaoXiFragment) top(tabs);
		ListView list = (ListView) page.getView().findViewById(R.id.list);
		assertEquals("新回复", text(row(list, 0), R.id.bbs_xiaoxi_type));
		tap(page.getRightTextButton());
		tap(row(list, 0).findViewById(R.id.bbs_xiaoxi_image_close));
		// the row that showed the reply now shows the system message
		View system = row(list, 0);
		assertEquals("系统消息", text(system, R.id.bbs_xiaoxi_type));
		// Tapping the system prompt's body leaves the messages page on top, so no page was pushed.
		tap(system.findViewById(R.id.xiaoxi_linear));
		assertTrue(top(tabs) == page);
		tap(system.findViewById(R.id.bbs_xiaoxi_image_close));
		assertTrue(bbs.prompts(3).isEmpty());
		// With no prompts left the list has no rows at all, not even the extra row counted in the
		// first test.
		assertEquals(0, list.getCount());
	}

	@Test
	public void aChatSendsAnEmojiAndShowsTheOtherSideByPolling() {
		// dayifu (user 2) reads the chat with xiaotao (user 1); the server's messages(2, 1) holds
		// two entries before the send, so the sent one lands at index 2.
		loggedInAs(2, "dayifu");
		TabActivity tabs = profile();
		tap(tabs.findViewById(R.id.mMyMessage));
		ListView conversations = (ListView) top(tabs).getView().findViewById(R.id.list);
		assertEquals("xiaotao", text(row(conversations, 0), R.id.name));
		conversations.performItemClick(row(conversations, 0), 0, 0);
		settle();
		PrivateMessageFragment chat = (PrivateMessageFragment) top(tabs);
		// Idling the main looper for three seconds lets delayed main-thread work, such as the
		// chat's polling, run before the bubbles are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle();
		ListView bubbles = (ListView) chat.getView().findViewById(R.id.list);
		assertEquals("挺好喝的，推荐！", text(row(bubbles, 1), R.id.content));
		assertEquals(2, bubbles.getCount());

		EditText input = (EditText) chat.getView().findViewById(R.id.reply_input);
		// the user taps the box first (Robolectric keeps the activity's focus apart from the views)
		input.requestFocus();
		shadowOf(tabs).setCurrentFocus(input);
		input.setText("好的");
		// The caret is put at the end so the inserted emoji code follows the typed text.
		input.setSelection(input.length());
		tap(chat.getView().findViewById(R.id.emoji_switcher));
		ViewGroup grid = (ViewGroup) chat.getView().findViewById(R.id.container);
		tap(grid.getChildAt(0));
		String sent = input.getText().toString();
		// The emoji goes in as a text code of the form {:digits_digits:} right after 好的.
		assertTrue(sent, sent.matches("好的\\{:\\d+_\\d+:\\}"));
		tap(chat.getView().findViewById(R.id.send));
		// The server keeps the raw code text, while the app's bubble renders it as exactly one
		// ImageSpan.
		assertEquals(sent, server.getState().area(ForumRoutes.class).messages(2, 1).get(2).content);
		TextView mine = (TextView) row(bubbles, 2).findViewById(R.id.content);
		assertEquals(1, ((Spanned) mine.getText()).getSpans(0, mine.length(), ImageSpan.class).length);

		// The reply is added on the server only; the app picks it up after five more seconds of
		// idling, and it appears as the fourth bubble.
		server.getState().area(ForumRoutes.class).sendMessage(1, 2, "收到啦");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		settle();
		assertEquals("收到啦", text(row(bubbles, 3), R.id.content));
		assertEquals(4, bubbles.getCount());
	}
}
