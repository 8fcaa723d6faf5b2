/*
 * Drives each row of the profile tab against the shared stub server, checking both the screen and
 * the server's stored state after each action. Tests open a page with profileRow and wait with
 * TestServer.idleUntil wherever loading is asynchronous. Expected titles, counts and flags are
 * read from the server through area(...). Some tests change the server or the local region
 * database before opening a page, so that a particular case occurs.
 */
package com.pz.xingfutao;

import static com.pz.xingfutao.AppDriver.loggedInAs;
import static com.pz.xingfutao.AppDriver.profileRow;
import static com.pz.xingfutao.AppDriver.row;
import static com.pz.xingfutao.AppDriver.settle;
import static com.pz.xingfutao.AppDriver.tabs;
import static com.pz.xingfutao.AppDriver.tap;
import static com.pz.xingfutao.AppDriver.text;
import static com.pz.xingfutao.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.ui.DBManager;
import com.pz.xingfutao.ui.sub.BbsAddressEditFragment;
import com.pz.xingfutao.ui.sub.BbsPostFragment;
import com.pz.xingfutao.ui.sub.MyAddress;
import com.pz.xingfutao.ui.sub.WebViewFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BbsRoutes;
import stubserver.ShopRoutes;
import stubserver.StubServer;
import stubserver.UserRoutes;

/** The profile tab's rows: my posts, favourites, address, feedback, customer service, about. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends AppDriver {
	private static StubServer server;

	@BeforeClass
	public static void server() {
		server = TestServer.start();
	}

	private static BbsRoutes.Post postTitled(String title) {
		BbsRoutes bbs = server.getState().area(BbsRoutes.class);
		// Scans post ids 1 to 999, skipping ids with no post, and returns the first post whose
		// title matches exactly; no match fails the test.
		for (int id = 1; id < 1000; id++) {
			if (bbs.post(id) != null && bbs.post(id).title.equals(title)) {
				return bbs.post(id);
			}
		}
		throw new AssertionError(title);
	}

	@Test
	public void myPostsPageOnScrollAndAreLikedAndOpened() {
		loggedInAs(3, "taomei");
		TabActivity tabs = profileRow(R.id.mMyTieZi);
		ListView list = (ListView) top(tabs).getView().findViewById(R.id.list);
		TestServer.idleUntil(() -> list.getCount() > 0);
		// Pages hold ten posts plus one trailing row: taomei's 27 posts load as 11, 21 and finally
		// 28 rows, the last of which reads 全部加载完毕.
		assertEquals(10 + 1, list.getCount());
		// Scrolling to the last row is what asks for the next page; each wait is for one row more
		// than the previous count.
		list.smoothScrollToPosition(list.getCount() - 1);
		settle();
		TestServer.idleUntil(() -> list.getCount() > 11);
		assertEquals(20 + 1, list.getCount());
		list.smoothScrollToPosition(list.getCount() - 1);
		settle();
		TestServer.idleUntil(() -> list.getCount() > 21);
		assertEquals(27 + 1, list.getCount());
		assertEquals("全部加载完毕", text(row(list, 27), R.id.quote));

		// The first row's title is mapped back to its server post so the like can be checked on
		// the server.
		BbsRoutes.Post post = postTitled(text(row(list, 0), R.id.title));
		assertEquals(3, post.userId);
		assertFalse(server.getState().area(BbsRoutes.class).liked(post.id, 3));
		tap(row(list, 0).findViewById(R.id.zan));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		// liked was false just before the tap, so the tap itself set it.
		assertTrue(server.getState().area(BbsRoutes.class).liked(post.id, 3));
		tap(row(list, 0));
		assertTrue(top(tabs) instanceof BbsPostFragment);
	}

	@Test
	public void aFavouriteIsRemovedInEditMode() {
		loggedInAs(1, "xiaotao");
		TabActivity tabs = profileRow(R.id.my_shoucang);
		ListView list = (ListView) top(tabs).getView().findViewById(R.id.list);
		List<Integer> saved = server.getState().area(BbsRoutes.class).favourites(1);
		// The first row shows the post of the first saved id, and the list has one row more than
		// the favourites.
		assertEquals(server.getState().area(BbsRoutes.class).post(saved.get(0)).title, text(row(list, 0), R.id.title));
		assertEquals(saved.size() + 1, list.getCount());
		// Delete buttons stay hidden until the right title button switches to edit mode.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.delete_shoucang).getVisibility());

		tap(top(tabs).getRightTextButton());
		tap(row(list, 0).findViewById(R.id.delete_shoucang));
		// Deleting shrinks the list by one and removes that post id from the server's favourites.
		assertEquals(saved.size(), list.getCount());
		assertFalse(server.getState().area(BbsRoutes.class).favourites(1).contains(saved.get(0)));
	}

	@Test
	public void favouritesStayWhereTheScrollStops() throws Exception {
		loggedInAs(3, "taomei");
		BbsRoutes bbs = server.getState().area(BbsRoutes.class);
		// Adds favourites through the API URL directly until 12 are saved, skipping ids with no
		// post; if id 2 had none, ids 1, 3, 4 and on would be used.
		for (int id = 1, added = 0; added < 12; id++) {
			if (bbs.post(id) != null) {
				// Opening the stream sends the request; the body is never read.
				new java.net.URL(BbsApi.add_collect("3", id + "")).openStream().close();
				added++;
			}
		}
		TabActivity tabs = profileRow(R.id.my_shoucang);
		ListView list = (ListView) top(tabs).getView().findViewById(R.id.list);
		// More than ten rows means enough has loaded to bring row 4 to the top.
		TestServer.idleUntil(() -> list.getCount() > 10);
		// scrolled down to the fifth row, where the list comes to rest
		row(list, 4);
		scrollStops(list);
		assertEquals(4, list.getFirstVisiblePosition());
	}

	/** picks a name in a spinner as a finger does; the phone tells the listener on the next layout */
	@SuppressWarnings("unchecked")
	private static void pick(Spinner spinner, String name) {
		// The position is looked up by the entry's text in the ArrayAdapter, so the name must
		// match an entry exactly; an unknown name gives -1.
		spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(name));
		settle();
	}

	@Test
	public void aFirstAddressIsPickedWithTheSpinnersAndShownAgain() {
		loggedInAs(3, "taomei");
		TabActivity tabs = profileRow(R.id.Address);
		tap(top(tabs).getView().findViewById(R.id.update_address));
		BbsAddressEditFragment edit = (BbsAddressEditFragment) top(tabs);
		View form = edit.getView();
		Spinner sheng = (Spinner) form.findViewById(R.id.sheng);
		Spinner shi = (Spinner) form.findViewById(R.id.shi);
		Spinner qu = (Spinner) form.findViewById(R.id.qu);
		// The province spinner starts on the placeholder 请选择 for a user with no saved address.
		assertEquals("请选择", sheng.getSelectedItem());
		pick(sheng, "广东");
		pick(shi, "深圳");
		pick(qu, "福田区");
		((EditText) form.findViewById(R.id.consignee)).setText("桃妹");
		((EditText) form.findViewById(R.id.address)).setText("深南大道2号");
		((EditText) form.findViewById(R.id.number)).setText("12345678901");
		tap(edit.getRightButton());
		// A number starting 123 is refused with this toast; the one starting 138 below is
		// accepted.
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.number)).setText("13812345678");
		tap(edit.getRightButton());
		assertEquals("修改地址成功", ShadowToast.getTextOfLatestToast());
		// User 3's first stored address holds the new mobile and the district id that the spinners
		// resolved to.
		UserRoutes.Address stored = server.getState().area(UserRoutes.class).addresses(3).get(0);
		assertEquals("13812345678", stored.mobile);
		assertEquals(531, stored.district);
		// Saving returns to the address page, which joins the region names with dashes before the
		// street.
		assertTrue(top(tabs) instanceof MyAddress);
		View page = top(tabs).getView();
		assertEquals("桃妹", text(page, R.id.address_name));
		assertEquals("广东-深圳-福田区-深南大道2号", text(page, R.id.address_address2));

		// opened again, the spinners stand on the stored regions
		tap(page.findViewById(R.id.update_address));
		// form is fetched again because the reopened edit page has a new view.
		form = top(tabs).getView();
		assertEquals("广东", ((Spinner) form.findViewById(R.id.sheng)).getSelectedItem());
		assertEquals("深圳", ((Spinner) form.findViewById(R.id.shi)).getSelectedItem());
		assertEquals("福田区", ((Spinner) form.findViewById(R.id.qu)).getSelectedItem());
	}

	@Test
	public void aDistrictOfARepeatedNameAndACityWithoutDistrictsAreSavedRight() {
		// the region table as shipped, and regions as the full one has them: a second 朝阳区 (长春)
		// and a city without districts (东莞)
		new DBManager(RuntimeEnvironment.getApplication()).openDatabase();
		// Flags 0 is SQLiteDatabase.OPEN_READWRITE without CREATE_IF_NECESSARY, so the file must
		// already exist; the open through DBManager above runs first.
		SQLiteDatabase regions = SQLiteDatabase.openDatabase(DBManager.DB_PATH + "/xingfutao.db", null, 0);
		// Inserts a second 朝阳区 (id 540) under 长春, and 东莞 as a city with id 79.
		regions.execSQL("insert into ecs_region values (5, 1, '吉林', 1), (78, 5, '长春', 2), (540, 78, '朝阳区', 3), (79, 4, '东莞', 2)");
		regions.close();
		loggedInAs(2, "dayifu");
		TabActivity tabs = profileRow(R.id.Address);
		tap(top(tabs).getView().findViewById(R.id.update_address));
		BbsAddressEditFragment edit = (BbsAddressEditFragment) top(tabs);
		View form = edit.getView();
		// The form opens with 朝阳区 already selected for dayifu.
		assertEquals("朝阳区", ((Spinner) form.findViewById(R.id.qu)).getSelectedItem());
		((EditText) form.findViewById(R.id.number)).setText("17712345678");
		tap(edit.getRightButton());
		assertEquals("修改地址成功", ShadowToast.getTextOfLatestToast());
		UserRoutes.Address stored = server.getState().area(UserRoutes.class).addresses(2).get(0);
		assertEquals("17712345678", stored.mobile);
		// Saving without changing the regions keeps district 502, not 540, so the id follows the
		// stored city's own 朝阳区 rather than the namesake added above.
		assertEquals(502, stored.district);

		tap(top(tabs).getView().findViewById(R.id.update_address));
		edit = (BbsAddressEditFragment) top(tabs);
		pick((Spinner) edit.getView().findViewById(R.id.sheng), "广东");
		pick((Spinner) edit.getView().findViewById(R.id.shi), "东莞");
		// Picking 东莞 hides the district row.
		assertEquals(View.GONE, edit.getView().findViewById(R.id.quLinear).getVisibility());
		tap(edit.getRightButton());
		assertEquals("修改地址成功", ShadowToast.getTextOfLatestToast());
		stored = server.getState().area(UserRoutes.class).addresses(2).get(0);
		// With no district row shown, the saved address has city 79 and district 0, and the page
		// joins only province and city before the street.
		assertEquals(79, stored.city);
		assertEquals(0, stored.district);
		assertEquals("广东-东莞-" + stored.address, text(top(tabs).getView(), R.id.address_address2));
	}

	@Test
	public void feedbackCountsItsTextAndRefusesNothing() {
		TabActivity tabs = profileRow(R.id.feedback);
		View page = top(tabs).getView();
		tap(top(tabs).getRightButton());
		// An empty box is refused with a toast before anything is sent.
		assertEquals("反馈内容不能为空哦", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.input)).setText("希望多些优惠");
		// The counter shows the characters typed against a limit of 200: 希望多些优惠 is six characters,
		// so it reads 6/200.
		assertEquals("6/200", text(page, R.id.count));
		tap(top(tabs).getRightButton());
		List<ShopRoutes.Feedback> got = server.getState().area(ShopRoutes.class).feedback();
		// The newest feedback is the last entry in the server's list.
		assertEquals("希望多些优惠", got.get(got.size() - 1).content);
		assertEquals("感谢您的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customerServiceConfirmsThenCalls() {
		TabActivity tabs = profileRow(R.id.service_call);
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// The popup is taken as the most recently added window view.
		View popup = windows.get(windows.size() - 1);
		assertEquals("拨打", text(popup, R.id.confirm));
		tap(popup.findViewById(R.id.confirm));
		// Confirming starts an ACTION_CALL intent for the service number and removes the popup
		// window.
		Intent call = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(popup));
	}

	@Test
	public void aboutShowsTheVersionAndOpensUnionAndCopyright() {
		TabActivity tabs = profileRow(R.id.about);
		View page = top(tabs).getView();
		assertEquals("当前版本 1.0", text(page, R.id.version));
		tap(page.findViewById(R.id.union_url));
		WebViewFragment union = (WebViewFragment) top(tabs);
		assertEquals("http://union.example", shadowOf((WebView) union.getView().findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("幸福淘联盟", union.getTitleView().getText().toString());
		// The first web page is dismissed and settled before the second tap, so the about page is
		// on top again.
		union.dismiss();
		settle();
		tap(page.findViewById(R.id.copyright));
		assertEquals("http://m.shop.example/copyright.html",
				shadowOf((WebView) top(tabs).getView().findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
