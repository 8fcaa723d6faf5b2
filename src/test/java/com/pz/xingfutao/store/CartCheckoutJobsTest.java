/*
 * Robolectric tests of the cart page and the settle page it opens, run against a stub server
 * started once per class. cartTab and buyNowAndSettle log a user in and bring up the cart or
 * settle page. Asserts read both the screen and the server's ShopRoutes, UserRoutes and
 * BonusRoutes. User 3 starts with an empty cart and no address, user 1 has goods and an address,
 * and user 2 has an address. Coupon XF100003 is used up by one test and reset by another, so their
 * order does not matter.
 */
package com.pz.xingfutao.store;

import static com.pz.xingfutao.AppDriver.loggedInAs;
import static com.pz.xingfutao.AppDriver.row;
import static com.pz.xingfutao.AppDriver.settle;
import static com.pz.xingfutao.AppDriver.tabs;
import static com.pz.xingfutao.AppDriver.tap;
import static com.pz.xingfutao.AppDriver.text;
import static com.pz.xingfutao.AppDriver.top;
import static com.pz.xingfutao.store.StoreJobsTest.list;
import static com.pz.xingfutao.store.StoreJobsTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pz.xingfutao.AppDriver;
import com.pz.xingfutao.TestServer;
import com.pz.xingfutao.ui.sub.AddressEditFragment;
import com.pz.xingfutao.ui.sub.MyOrderFragment;
import com.pz.xingfutao.ui.sub.PostScriptSettleFragment;
import com.pz.xingfutao.ui.sub.SettleFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BonusRoutes;
import stubserver.ShopRoutes;
import stubserver.StubServer;
import stubserver.UserRoutes;

/** The cart and the checkout: address, payment, delivery time, coupons, note and the order. */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutJobsTest extends AppDriver {
	private static StubServer server;
	private static ShopRoutes shop;

	@BeforeClass
	public static void server() {
		server = TestServer.start();
		shop = server.getState().area(ShopRoutes.class);
	}

	private static TabActivity cartTab(int userId) {
		// The name is left empty; only the user id is given.
		loggedInAs(userId, "");
		TabActivity tabs = tabs();
		tap(tabs.findViewById(R.id.footer_menu_tab_cart));
		return tabs;
	}

	/** the first goods of 全部商品 bought at once: the cart opens, and its settle button is tapped */
	private static TabActivity buyNowAndSettle(int userId) {
		loggedInAs(userId, "");
		TabActivity tabs = store();
		tap(top(tabs).getLeftTextButton());
		// Row 0 of 全部商品 holds two goods; the purchase button of the left one buys it at once.
		tap(row(list(tabs), 0).findViewById(R.id.left_item).findViewById(R.id.purchase));
		tap(top(tabs).getView().findViewById(R.id.settle));
		assertTrue(top(tabs) instanceof SettleFragment);
		return tabs;
	}

	/**
	 * Fetched anew on each call because the settle page can redraw this row, and a kept view would
	 * go stale.
	 */
	private static View info(TabActivity tabs) {
		return row(list(tabs), 0);
	}

	private static void choose(Spinner spinner, int position) {
		spinner.setSelection(position);
		// settle() after setSelection lets the spinner's listener run before the next assert.
		settle();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static ShopRoutes.Order newestOrder(int userId) {
		// Relies on the server listing a user's orders newest first, as the assert at the end of
		// the Alipay test also checks on screen.
		return shop.orders(userId).get(0);
	}

	@Test
	public void cartChangesACountDeletesAndTotals() {
		TabActivity tabs = cartTab(3);
		assertEquals(View.VISIBLE, top(tabs).getView().findViewById(R.id.empty_content).getVisibility());
		// two goods added from 全部商品
		tap(tabs.findViewById(R.id.footer_menu_tab_store));
		tap(top(tabs).getLeftTextButton());
		View goods = row(list(tabs), 0);
		tap(goods.findViewById(R.id.left_item).findViewById(R.id.cart));
		tap(goods.findViewById(R.id.right_item).findViewById(R.id.cart));
		// The item list is dismissed before switching tabs, so the cart page ends up on top.
		top(tabs).dismiss();
		tap(tabs.findViewById(R.id.footer_menu_tab_cart));

		ListView list = list(tabs);
		assertEquals(2, list.getAdapter().getCount());
		View honey = row(list, 0);
		assertEquals("蜂蜜柚子茶 500g", text(honey, R.id.title));
		assertEquals("单价：¥39.00", text(honey, R.id.price));
		// 39.00 + 29.90 = 68.90. After one increase, 2 × 39.00 + 29.90 = 107.90. After deleting
		// the 29.90 row, 78.00 remains.
		assertEquals("¥68.90", text(top(tabs).getView(), R.id.total2));
		tap(honey.findViewById(R.id.increase));
		assertEquals("2", text(row(list, 0), R.id.count));
		assertEquals("¥107.90", text(top(tabs).getView(), R.id.total2));
		// The count change reaches the server's cart, not just the screen.
		assertEquals(2, shop.cart(3).get(0).number);

		tap(row(list, 1).findViewById(R.id.delete_button));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("¥78.00", text(top(tabs).getView(), R.id.total2));
		assertEquals(1, shop.cart(3).size());

		tap(top(tabs).getView().findViewById(R.id.settle));
		assertTrue(top(tabs) instanceof SettleFragment);
		assertEquals("2", text(row(list(tabs), 1), R.id.count));
		// this user has no address yet
		tap(top(tabs).getView().findViewById(R.id.settle_button));
		assertEquals("请先填写收货地址", ShadowToast.getTextOfLatestToast());
		assertTrue(shop.orders(3).isEmpty());
	}

	/** the amount is there and wide enough to be read */
	private static void assertShown(View page, int id, String amount) {
		TextView view = (TextView) page.findViewById(id);
		assertEquals(amount, view.getText().toString());
		// Fails if the view is narrower than the text it holds, so a clipped amount fails even
		// when its text is right.
		assertTrue(view.getWidth() >= view.getPaint().measureText(amount));
	}

	@Test
	public void checkoutWithAlipayOwnCouponDeliveryTimeAndNoteCreatesTheOrder() {
		TabActivity tabs = cartTab(1);
		tap(top(tabs).getView().findViewById(R.id.settle));
		View info = info(tabs);
		assertEquals("小桃", text(info, R.id.consignee));
		assertEquals("广东-深圳-南山区-科技园路1号", text(info, R.id.address));
		// the amounts show as soon as the page opens: 29.90 of goods, 15 delivery
		View page = top(tabs).getView();
		// 29.90 of goods + 15 delivery = 44.9. Before any choice, nothing is saved.
		assertShown(page, R.id.total, "¥44.9");
		assertShown(page, R.id.save, "¥0");

		assertEquals("支付宝支付（立减5元)", text(info, R.id.zhifubao));
		tap(info.findViewById(R.id.zhifubao));
		// 5 off
		assertShown(page, R.id.total, "¥39.9");
		assertShown(page, R.id.save, "¥5.00");
		// Position 2 of the delivery-time spinner is the one saved as 下午 12:00-18:00.
		choose((Spinner) info(tabs).findViewById(R.id.Spinner_time), 2);

		tap(info(tabs).findViewById(R.id.used_bonus));
		Spinner own = (Spinner) info(tabs).findViewById(R.id.spinner_user_bonus);
		// User 1 owns two entries in the coupon spinner; position 1 is the 10-yuan one.
		assertEquals(2, own.getAdapter().getCount());
		choose(own, 1);
		assertEquals("优惠10.0元", text(info(tabs), R.id.bonus_price));

		ListView list = list(tabs);
		// Row 2's message field opens the note page; its right button returns and the note shows
		// in the same row.
		tap(row(list, 2).findViewById(R.id.message));
		assertTrue(top(tabs) instanceof PostScriptSettleFragment);
		type(top(tabs).getView(), R.id.input, "请下午送");
		tap(top(tabs).getRightButton());
		assertEquals("请下午送", text(row(list, 2), R.id.message));

		tap(page.findViewById(R.id.settle_button));
		assertTrue(top(tabs) instanceof MyOrderFragment);
		assertEquals("订单提交成功，工作人员很快会打电话跟您确认订单", ShadowToast.getTextOfLatestToast());
		ShopRoutes.Order order = newestOrder(1);
		assertEquals("支付宝", order.payName);
		assertEquals(5, order.discount, 0);
		assertEquals(10, order.bonus, 0);
		assertEquals("下午 12:00-18:00", order.bestTime);
		assertEquals("请下午送", order.postscript);
		// The order's only checked line is goods 102, the goods in user 1's cart.
		assertEquals(102, order.lines.get(0).goodsId);
		assertTrue(shop.cart(1).isEmpty());
		// the new order heads the list
		assertTrue(text(row(list(tabs), 0), R.id.order_sn).startsWith(order.sn));
	}

	@Test
	public void addressEditTakesRegionsFromTheTableAndRefusesABadPhone() {
		TabActivity tabs = buyNowAndSettle(2);
		// User 2's saved address, which the region spinners below start from.
		assertEquals("北京-北京市-朝阳区-建国路88号", text(info(tabs), R.id.address));
		tap(info(tabs).findViewById(R.id.info));
		assertTrue(top(tabs) instanceof AddressEditFragment);
		View form = top(tabs).getView();
		// An 8-digit number is refused with a toast, and the form stays open for the next try.
		type(form, R.id.number, "12345678");
		tap(top(tabs).getRightButton());
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());

		type(form, R.id.number, "13900000009");
		Spinner province = (Spinner) form.findViewById(R.id.sheng);
		// The province spinner holds four entries. Each spinner starts on the saved address's
		// values, and 东城区 sits at position 1 of the district list.
		assertEquals(4, province.getAdapter().getCount());
		assertEquals("北京", province.getSelectedItem());
		assertEquals("北京市", ((Spinner) form.findViewById(R.id.shi)).getSelectedItem());
		Spinner district = (Spinner) form.findViewById(R.id.qu);
		assertEquals("朝阳区", district.getSelectedItem());
		assertEquals("东城区", district.getAdapter().getItem(1));
		choose(district, 1);
		tap(top(tabs).getRightButton());
		assertEquals("修改地址成功", ShadowToast.getTextOfLatestToast());
		assertTrue(top(tabs) instanceof SettleFragment);
		assertEquals("北京-北京市-东城区-建国路88号", text(info(tabs), R.id.address));
		List<UserRoutes.Address> saved = server.getState().area(UserRoutes.class).addresses(2);
		// The saved district is the table's number for 东城区, not its name.
		assertEquals(500, saved.get(0).district);
		assertEquals("13900000009", saved.get(0).mobile);
	}

	@Test
	public void aCouponCodeIsCheckedByTheServer() {
		TabActivity tabs = buyNowAndSettle(2);
		tap(info(tabs).findViewById(R.id.used_bonus));
		// An unknown code and an already used code each give their own toast and leave no
		// discount. XF100003 is then accepted for 20.
		type(info(tabs), R.id.bonus_code, "XF999999");
		tap(info(tabs).findViewById(R.id.bonus_checkCodeButton));
		assertEquals("红包不存在", ShadowToast.getTextOfLatestToast());
		type(info(tabs), R.id.bonus_code, "XF100004");
		tap(info(tabs).findViewById(R.id.bonus_checkCodeButton));
		assertEquals("红包已使用", ShadowToast.getTextOfLatestToast());

		type(info(tabs), R.id.bonus_code, "XF100003");
		tap(info(tabs).findViewById(R.id.bonus_checkCodeButton));
		assertEquals("优惠20元", text(info(tabs), R.id.bonus_price));
		tap(top(tabs).getView().findViewById(R.id.settle_button));
		ShopRoutes.Order order = newestOrder(2);
		// No payment was tapped, so the order takes 货到付款.
		assertEquals("货到付款", order.payName);
		assertEquals(20, order.bonus, 0);
		assertTrue(server.getState().area(BonusRoutes.class).coupon("XF100003").used);
	}

	@Test
	public void aLaterCodeThatFailsDropsTheAcceptedOne() {
		// Reset because aCouponCodeIsCheckedByTheServer marks this coupon used, and JUnit does not
		// fix the order of tests.
		server.getState().area(BonusRoutes.class).coupon("XF100003").used = false;
		TabActivity tabs = buyNowAndSettle(2);
		View page = top(tabs).getView();
		tap(info(tabs).findViewById(R.id.used_bonus));
		type(info(tabs), R.id.bonus_code, "XF100003");
		tap(info(tabs).findViewById(R.id.bonus_checkCodeButton));
		String withCode = text(page, R.id.total);
		// the coupon row is drawn again: the code still counts, and Alipay takes 5 more
		tap(info(tabs).findViewById(R.id.zhifubao));
		assertEquals("优惠20.0元", text(info(tabs), R.id.bonus_price));
		// The expected total is built by Float arithmetic and string joining, e.g. "¥24.9" gives
		// "¥19.9". The page must print the same form.
		assertEquals("¥" + (Float.parseFloat(withCode.substring(1)) - 5), text(page, R.id.total));

		// A failing second code must drop the accepted 20. After the payment switch redraws the
		// row, the price must not be stuck at 验证中..., and the order carries no coupon.
		type(info(tabs), R.id.bonus_code, "XF999999");
		tap(info(tabs).findViewById(R.id.bonus_checkCodeButton));
		assertEquals("红包不存在", ShadowToast.getTextOfLatestToast());
		tap(info(tabs).findViewById(R.id.huodaofukuan));
		assertTrue(!text(info(tabs), R.id.bonus_price).equals("验证中..."));
		tap(page.findViewById(R.id.settle_button));
		assertEquals(0, newestOrder(2).bonus, 0);
	}
}
