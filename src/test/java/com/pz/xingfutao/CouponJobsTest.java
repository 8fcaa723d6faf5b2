/*
 * Drives the profile tab's rows through buying a coupon with points, the my-coupons list, the
 * points-rules web page and a red packet claimed by phone number. Each check compares screen text
 * and toasts with the stub server's state. Each test reaches its page through profileRow and reads
 * the fragment on top of the tab stack with top(). The server starts once for the whole class in
 * @BeforeClass, so nothing here resets its state between these three tests.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.ui.sub.BbsExchange;
import com.pz.xingfutao.ui.sub.BonusDetailFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.ui.tab.fragments.TabStoreFragment;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.zh.dayifu.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BonusRoutes;
import stubserver.StubServer;
import stubserver.UserRoutes;

/** Points exchanged for coupons, my coupons, the points rules, and the red packet claimed by phone. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest extends AppDriver {
	/**
	 * Kept static so that tests can read the server's route areas, such as a user's credits, a
	 * user's coupons and the claimed phone numbers.
	 */
	private static StubServer server;

	@BeforeClass
	public static void server() {
		server = TestServer.start();
	}

	@Test
	public void pointsBuyACouponWhichMyCouponsShowUntilItExpires() {
		// Logs in as user 1, so the exchange and the coupon list both act on that user's server
		// records.
		loggedInAs(1, "xiaotao");
		// the points the login stored
		XFSharedPreference.getInstance(RuntimeEnvironment.getApplication()).putCredits("120");
		TabActivity tabs = profileRow(R.id.conversionYouhui);
		ListView list = (ListView) top(tabs).getView().findViewById(R.id.list);
		// Row 0 shows the balance of 120. Row 3 costs 200, which is more than that, so its
		// exchange is refused with a toast.
		assertEquals("120", text(row(list, 0), R.id.bbs_jifen));
		assertEquals("200", text(row(list, 3), R.id.youhui_jifen2));
		tap(row(list, 3).findViewById(R.id.youhui_duihuan));
		assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
		// Row 1 is worth 5, and after it is bought the balance drops from 120 to 70. That puts its
		// price at 50 points, and the drop is checked both on screen and in the server's stored
		// credits.
		assertEquals("5", text(row(list, 1), R.id.youhui_money));
		tap(row(list, 1).findViewById(R.id.youhui_duihuan));
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		assertEquals("70", text(row(list, 0), R.id.bbs_jifen));
		assertEquals(70, server.getState().area(UserRoutes.class).user(1).credits);

		// The coupon list has one row per server coupon of user 1 in row order, plus one trailing
		// row.
		tabs = profileRow(R.id.my_youhui);
		list = (ListView) top(tabs).getView().findViewById(R.id.list);
		assertEquals("10", text(row(list, 0), R.id.youhui_money));
		// the last row is the page about coupons
		assertEquals(server.getState().area(BonusRoutes.class).coupons(1).size() + 1, list.getCount());
		// The expected expiry text is built with the JVM's default time zone and the same pattern,
		// so it matches whatever zone the app formats in.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1893456000000L)), text(row(list, 0), R.id.youhui_jifen2));
		// A coupon past its expiry shows the expired label where the time would be.
		assertEquals("已过期", text(row(list, 1), R.id.youhui_jifen2));
		// The 5 coupon bought above shows up in the list.
		assertEquals("5", text(row(list, 2), R.id.youhui_money));
		// Using a coupon that has not expired switches to the store tab.
		tap(row(list, 0).findViewById(R.id.youhui_duihuan));
		assertTrue(top(tabs) instanceof TabStoreFragment);
	}

	@Test
	public void theRulesPageLinksToTheExchange() {
		// The rules page is a WebView that loads a bundled asset, and its WebViewClient handles
		// the exchange link itself.
		TabActivity tabs = profileRow(R.id.jifen);
		WebView page = (WebView) top(tabs).getView().findViewById(R.id.bbs_jifen);
		assertEquals("file:///android_asset/myJiFen.html", shadowOf(page).getLastLoadedUrl());
		// A true return means the client took over the link instead of the WebView loading it.
		// settle() then lets the pushed fragment land before the top is checked.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/exchange.html"));
		settle();
		assertTrue(top(tabs) instanceof BbsExchange);
	}

	@Test
	public void aRedPacketIsClaimedByPhoneOnceAndShared() {
		// The claim button checks the phone in a fixed order: empty, then format, then whether the
		// server already records a claim for it.
		TabActivity tabs = profileRow(R.id.bonus);
		View page = top(tabs).getView();
		EditText phone = (EditText) page.findViewById(R.id.bonus_phone);
		tap(page.findViewById(R.id.bonus_button));
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		// Five digits fail the format check before any server call matters.
		phone.setText("12345");
		tap(page.findViewById(R.id.bonus_button));
		assertEquals("输入的手机号格式错误", ShadowToast.getTextOfLatestToast());
		// The server reports that this number has already claimed its packet.
		phone.setText("13900000002");
		tap(page.findViewById(R.id.bonus_button));
		assertEquals("该号码已经领过红包", ShadowToast.getTextOfLatestToast());

		// A fresh number succeeds. It opens the detail page with the amount and records the claim
		// on the server.
		phone.setText("13800000001");
		tap(page.findViewById(R.id.bonus_button));
		BonusDetailFragment detail = (BonusDetailFragment) top(tabs);
		assertEquals("10.00元", text(detail.getView(), R.id.bonus_detail_money));
		assertTrue(server.getState().area(BonusRoutes.class).hasClaimed("13800000001"));
		// Sharing sends a text request through StandInWXAPI. The toast comes from the handled
		// reply, and the last request carries the share text with the claimed amount.
		tap(detail.getView().findViewById(R.id.bonus_detail_sharebutton));
		// WeChat's answer
		assertEquals("已分享", ShadowToast.getTextOfLatestToast());
		SendMessageToWX.Req req = (SendMessageToWX.Req) StandInWXAPI.getLastReq();
		assertEquals("我已经领取了红包10元你也快来吧~", ((WXTextObject) req.message.mediaObject).text);
	}
}
