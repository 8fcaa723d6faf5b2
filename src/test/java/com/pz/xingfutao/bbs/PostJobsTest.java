/*
 * Composes and reads forum posts against the server's bbs and forum areas. A logged-in user writes
 * a post with a gallery picture, replies, favourites, reports, messages the author and shares to
 * WeChat. Gallery is registered for the media authority, so the picker result URI resolves to a
 * real PNG written to the cache directory. The tests use bbs both to pick the post they expect to
 * see, the first post of board 2, and to check what the app sent. openPost taps row 2 of the
 * square list, which the read tests expect to be that post.
 */
package com.pz.xingfutao.bbs;

import static com.pz.xingfutao.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.pz.xingfutao.AppDriver;
import com.pz.xingfutao.TestServer;
import com.pz.xingfutao.ui.sub.BbsPostFragment;
import com.pz.xingfutao.ui.sub.BbsToPostFragment;
import com.pz.xingfutao.ui.sub.DialogActivity;
import com.pz.xingfutao.ui.sub.LoginFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.ui.tab.fragments.TabBbsFragment;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.zh.dayifu.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BbsRoutes;
import stubserver.ForumRoutes;
import stubserver.StubServer;

/** Writing a post and reading one: replies, favourites, reports, messages to the author, sharing. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest extends AppDriver {
	private static StubServer server;
	/**
	 * Taken from the server in server() and shared by every test in the class.
	 */
	private static BbsRoutes bbs;

	/** The phone's gallery: one picture, with its file path in the DATA column as MediaStore gives it. */
	public static class Gallery extends ContentProvider {
		static File picture() {
			// The test writes this file before the provider is registered. query and openFile both
			// point at it.
			return new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the DATA column exists, holding the picture's file path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picture().getPath() });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(picture(), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@BeforeClass
	public static void server() {
		server = TestServer.start();
		bbs = server.getState().area(BbsRoutes.class);
	}

	@Test
	public void writePostWithAPictureAndReadItInItsBoard() throws IOException {
		loggedInAs(2, "dayifu");
		TabActivity tabs = tabs();
		// The square's right button opens the composer once a user is logged in.
		tap(top(tabs).getRightButton());
		BbsToPostFragment compose = (BbsToPostFragment) top(tabs);
		View page = compose.getView();
		((EditText) page.findViewById(R.id.to_title)).setText("海边的日落");
		((EditText) page.findViewById(R.id.to_content)).setText("今天拍的\n很美");
		tap(page.findViewById(R.id.to_bankuai));
		// Picking a board opens a popup window, taken here as the latest one Robolectric recorded.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap(popup.findViewById(R.id.zhangzishi));
		assertEquals("涨姿势", text(page, R.id.to_bankuai));
		// One tap switches the posting identity to anonymous.
		tap(page.findViewById(R.id.to_status));
		assertEquals("匿名", text(page, R.id.to_status));

		// a picture from the gallery
		try (FileOutputStream out = new FileOutputStream(Gallery.picture())) {
			// An 8 × 8 PNG, so the provider has a decodable picture to serve.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Registers Gallery under the media authority that the result URI below uses.
		Robolectric.setupContentProvider(Gallery.class, "media");
		tap(page.findViewById(R.id.to_photo));
		Intent pick = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The result comes back as if the picker returned image 7. Gallery ignores the id and
		// serves the one picture.
		shadowOf(tabs).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		settle();
		// The picked picture appears as one thumbnail.
		assertEquals(1, ((GridView) page.findViewById(R.id.gridView)).getCount());

		tap(compose.getRightTextButton());
		// Board 3 is the board chosen in the popup. The wait ends once the server's newest post
		// there has the new title.
		TestServer.idleUntil(() -> bbs.boardPosts(3).get(0).title.equals("海边的日落"));
		settle();
		BbsRoutes.Post post = bbs.boardPosts(3).get(0);
		assertEquals(2, post.userId);
		assertTrue(post.anonymous);
		assertEquals(1, post.images.size());
		// The newline was sent as a break tag. Only the start of the content is checked.
		assertTrue(post.content.startsWith("今天拍的<br/>很美"));
		// back on the square, where the new post leads its board
		assertTrue(top(tabs) instanceof TabBbsFragment);
		ListView list = (ListView) top(tabs).getView().findViewById(R.id.list);
		// Row 1 holds the board switch. After switching to the chosen board, the first post row,
		// row 2, shows the new post.
		tap(row(list, 1).findViewById(R.id.zhang));
		assertEquals("海边的日落", text(row(list, 2), R.id.title));

		// the next post, without pictures, sends none
		tap(top(tabs).getRightButton());
		page = top(tabs).getView();
		((EditText) page.findViewById(R.id.to_title)).setText("只有文字");
		((EditText) page.findViewById(R.id.to_content)).setText("没有图片");
		tap(((BbsToPostFragment) top(tabs)).getRightTextButton());
		// With no board picked, this post lands in board 2 and carries no images.
		TestServer.idleUntil(() -> bbs.boardPosts(2).get(0).title.equals("只有文字"));
		assertEquals(0, bbs.boardPosts(2).get(0).images.size());
	}

	@Test
	public void writingAPostNeedsLoginAndATitle() {
		TabActivity tabs = tabs();
		// Without a login, the right button opens the login page instead of the composer.
		tap(top(tabs).getRightButton());
		assertTrue(top(tabs) instanceof LoginFragment);
		tabs.onBackPressed();
		settle();

		loggedInAs(2, "dayifu");
		tap(top(tabs).getRightButton());
		BbsToPostFragment compose = (BbsToPostFragment) top(tabs);
		((EditText) compose.getView().findViewById(R.id.to_content)).setText("忘了写标题");
		// The count is taken before sending, so the check below shows that no post was created.
		int posts = bbs.boardPosts(2).size();
		tap(compose.getRightTextButton());
		settle();
		assertEquals(posts, bbs.boardPosts(2).size());
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		// The composer stays on top after the refusal.
		assertSame(compose, top(tabs));
	}

	private static BbsPostFragment openPost(TabActivity tabs) {
		ListView list = (ListView) top(tabs).getView().findViewById(R.id.list);
		// Row 2 is the first post row below the square's header rows.
		tap(row(list, 2));
		return (BbsPostFragment) top(tabs);
	}

	@Test
	public void readPostReplyFavouriteAndReport() {
		loggedInAs(1, "xiaotao");
		TabActivity tabs = tabs();
		BbsRoutes.Post shown = bbs.boardPosts(2).get(0);
		BbsPostFragment post = openPost(tabs);
		assertEquals(shown.title, post.getTitleView().getText().toString());
		ListView list = (ListView) post.getView().findViewById(R.id.list);
		// Row 0 shows the community notice, row 1 the title block and row 2 the body.
		assertEquals("幸福桃社区公约，发帖前请先阅读", text(row(list, 0), R.id.head_item_detail_text));
		assertEquals(shown.title, text(row(list, 1), R.id.title_item_detail_title));
		assertEquals("taomei", text(row(list, 1), R.id.title_item_detail_status));
		WebView body = (WebView) row(list, 2).findViewById(R.id.info_item_detail_content);
		// The body goes into the WebView through loadDataWithBaseURL with the post content
		// unchanged.
		assertEquals(shown.content, shadowOf(body).getLastLoadDataWithBaseURL().data);

		// an anonymous reply, then one under the user's name: the newest comes first
		reply(list, "好看！", DialogInterface.BUTTON_POSITIVE);
		reply(list, "在哪拍的？", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, bbs.replies(shown.id).size());
		assertTrue(bbs.replies(shown.id).get(1).anonymous);
		assertEquals("在哪拍的？", text(row(list, 3), R.id.comment_item_detail_comment));
		assertEquals("xiaotao", text(row(list, 3), R.id.comment_item_detail_status));
		assertEquals("好看！", text(row(list, 4), R.id.comment_item_detail_comment));
		assertEquals("匿名", text(row(list, 4), R.id.comment_item_detail_status));

		// The same control adds and removes the favourite, and its label follows the state.
		tap(row(list, 1).findViewById(R.id.title_item_detail_collect));
		assertEquals(shown.id, (int) bbs.favourites(1).get(0));
		assertEquals("取消收藏", text(row(list, 1), R.id.title_item_detail_collect));
		tap(row(list, 1).findViewById(R.id.title_item_detail_collect));
		assertFalse(bbs.favourites(1).contains(shown.id));
		assertEquals("添加收藏", text(row(list, 1), R.id.title_item_detail_collect));

		tap(row(list, 1).findViewById(R.id.title_item_detail_jubao));
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		// The report records both the post and the reporting user.
		assertEquals(shown.id, bbs.reports().get(0).postId);
		assertEquals(1, bbs.reports().get(0).userId);
	}

	private static void reply(ListView list, String text, int button) {
		// The reply box is the last row of the list.
		View box = row(list, list.getCount() - 1);
		((EditText) box.findViewById(R.id.reply_item_detail_edit)).setText(text);
		tap(box.findViewById(R.id.reply_item_detail_reply));
		// Every reply asks first whether to post it anonymously.
		assertEquals("是否需要匿名回复？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		settle();
	}

	@Test
	public void sayHiToTheAuthor() {
		loggedInAs(1, "xiaotao");
		TabActivity tabs = tabs();
		// The author is read from the server so the message count below is for that conversation.
		int author = bbs.boardPosts(2).get(0).userId;
		ListView list = (ListView) openPost(tabs).getView().findViewById(R.id.list);
		tap(row(list, 1).findViewById(R.id.title_item_detail_hi));
		Activity dialog = start(shadowOf(tabs).getNextStartedActivity());
		assertTrue(dialog instanceof DialogActivity);
		ForumRoutes forum = server.getState().area(ForumRoutes.class);
		int messages = forum.messages(1, author).size();
		// An empty message is refused with a toast, and the dialog stays open.
		tap(dialog.findViewById(R.id.send));
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isFinishing());
		((EditText) dialog.findViewById(R.id.message)).setText("你好呀");
		tap(dialog.findViewById(R.id.send));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
		// One message added, stored as the newest in the conversation.
		assertEquals(messages + 1, forum.messages(1, author).size());
		assertEquals("你好呀", forum.messages(1, author).get(messages).content);
	}

	@Test
	public void shareToWeChatWhenTheServerAllowsIt() {
		TabActivity tabs = tabs();
		BbsRoutes.Post shown = bbs.boardPosts(2).get(0);
		// The flag is set before the post opens, because the button's visibility is read when the
		// page is built.
		bbs.setShareButton(true);
		BbsPostFragment post = openPost(tabs);
		assertEquals(View.VISIBLE, post.getRightButton().getVisibility());
		tap(post.getRightButton());
		// getLastReq gives the request the share button sent, cast to a send-message request.
		SendMessageToWX.Req req = (SendMessageToWX.Req) StandInWXAPI.getLastReq();
		assertEquals(shown.title, req.message.title);
		assertEquals("http://bbs.store.example/bbs/forum.php?mod=viewthread&tid=" + shown.id,
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// A thumbnail is attached, so the share carries image data.
		assertTrue(req.message.thumbData.length > 0);
		// the stand-in WeChat answers: done
		assertEquals("已分享", ShadowToast.getTextOfLatestToast());

		tabs.onBackPressed();
		settle();
		// With the flag off, a newly opened post hides the share button.
		bbs.setShareButton(false);
		assertNotEquals(View.VISIBLE, openPost(tabs).getRightButton().getVisibility());
	}
}
