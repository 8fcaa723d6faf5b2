/*
 * Checks the my-orders list and an order's detail against the stub server's shop: revoking a
 * refund, asking for one, a failed payment and cancelling. Each test logs in and opens my orders
 * through myOrders, answers the confirm dialog through tapAndConfirm, and reads the server's
 * record through statuses. The server's orders are shared by every test in the class; the one test
 * that changes an order by hand puts it back in a finally block.
 */
package com.pz.xingfutao.store;

import static com.pz.xingfutao.AppDriver.loggedInAs;
import static com.pz.xingfutao.AppDriver.profileRow;
import static com.pz.xingfutao.AppDriver.row;
import static com.pz.xingfutao.AppDriver.settle;
import static com.pz.xingfutao.AppDriver.tabs;
import static com.pz.xingfutao.AppDriver.tap;
import static com.pz.xingfutao.AppDriver.text;
import static com.pz.xingfutao.AppDriver.top;
import static com.pz.xingfutao.store.StoreJobsTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.pz.xingfutao.AppDriver;
import com.pz.xingfutao.TestServer;
import com.pz.xingfutao.ui.sub.MyOrderFragment;
import com.pz.xingfutao.ui.sub.OrderDetailFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopRoutes;
import stubserver.StubServer;

/** My orders and an order's detail: statuses, cancel, refund, revoking the refund and paying. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends AppDriver {
	/**
	 * Only the shop area is kept; the server itself stays a local in server().
	 */
	private static ShopRoutes shop;

	@BeforeClass
	public static void server() {
		StubServer server = TestServer.start();
		shop = server.getState().area(ShopRoutes.class);
	}

	private static TabActivity myOrders(int userId) {
		// Logs in with an empty name, opens the profile row for my orders and fails unless the
		// order list is on top.
		loggedInAs(userId, "");
		TabActivity tabs = profileRow(R.id.mMyOrder);
		assertTrue(top(tabs) instanceof MyOrderFragment);
		return tabs;
	}

	/** taps a button, then 确定 in the question it asks */
	private static void tapAndConfirm(View button, String question) {
		tap(button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(dialog).getMessage());
		// 确定 is the dialog's negative button, so that is the one clicked.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
	}

	private static String statuses(int orderId) {
		ShopRoutes.Order order = shop.order(orderId);
		// Joins the three status strings in this order; for 1003 after revoking, "1", "0" and "2"
		// give "102".
		return order.orderStatus + order.shippingStatus + order.payStatus;
	}

	@Test
	public void refundAndRevokingItChangeTheServersStatuses() {
		TabActivity tabs = myOrders(1);
		ListView list = list(tabs);
		// newest first: 1003 refund asked, 1002 paid
		View asked = row(list, 0);
		assertEquals("申请退款中,已付款,未发货", text(asked, R.id.status));
		assertEquals(View.VISIBLE, asked.findViewById(R.id.chexiao).getVisibility());
		tapAndConfirm(asked.findViewById(R.id.chexiao), "确定撤销退款？");
		assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
		// Read from the server, so the revoke reached it and did not only change the screen.
		assertEquals("102", statuses(1003));

		View paid = row(list, 1);
		assertEquals("已确认,已付款,未发货", text(paid, R.id.status));
		tapAndConfirm(paid.findViewById(R.id.shenqing), "您确定要申请退款");
		assertEquals("申请退款成功", ShadowToast.getTextOfLatestToast());
		assertEquals("802", statuses(1002));

		// opened again, the list shows what the server holds
		top(tabs).dismiss();
		tap(top(tabs).getView().findViewById(R.id.mMyOrder));
		list = list(tabs);
		assertEquals("待发货", text(row(list, 0), R.id.order_status));
		assertEquals("退款中", text(row(list, 1), R.id.order_status));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.chexiao).getVisibility());
	}

	@Test
	public void payingWithTheAlipayStandInLeavesTheOrderUnpaid() {
		TabActivity tabs = myOrders(1);
		View unpaid = row(list(tabs), 2);
		assertEquals("待付款", text(unpaid, R.id.order_status));
		tapAndConfirm(unpaid.findViewById(R.id.fukuan), "您确定要支付吗？");
		assertEquals("支付失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		// The failed payment leaves the server's record for 1001 unchanged.
		assertEquals("000", statuses(1001));
		// Row 2 is fetched again rather than reusing the view held before the payment.
		unpaid = row(list(tabs), 2);
		assertEquals("未确认,未付款,未发货", text(unpaid, R.id.status));
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.fukuan).getVisibility());
		// an older order, paid on delivery and received
		View received = row(list(tabs), 3);
		assertEquals("已确认,已付款,已收货", text(received, R.id.status));
		assertEquals("已收货", text(received, R.id.order_status));
	}

	@Test
	public void orderDetailShowsTheStatusOfAPaidOrderBeingStockedUp() {
		// Changes order 1005 directly on the shared server; JUnit does not fix the order of tests,
		// so the finally block puts back "2", "0", "0" for whichever test runs next.
		ShopRoutes.Order order = shop.order(1005);
		order.orderStatus = "1";
		order.shippingStatus = "3";
		order.payStatus = "2";
		try {
			TabActivity tabs = myOrders(1);
			// Row 4 is order 1005; tapping its order number opens that order's detail.
			tap(row(list(tabs), 4).findViewById(R.id.order_sn));
			ListView detail = (ListView) top(tabs).getView().findViewById(R.id.order_detail_list);
			assertEquals("已确认,已付款,备货中", text(row(detail, 2), R.id.order_detail_status2));
		} finally {
			order.orderStatus = "2";
			order.shippingStatus = "0";
			order.payStatus = "0";
		}
	}

	@Test
	public void orderDetailShowsTheOrderAndCancelsIt() {
		// User 2's newest order is 1006.
		TabActivity tabs = myOrders(2);
		tap(row(list(tabs), 0).findViewById(R.id.order_sn));
		assertTrue(top(tabs) instanceof OrderDetailFragment);
		ListView detail = (ListView) top(tabs).getView().findViewById(R.id.order_detail_list);
		assertEquals("大衣服", text(row(detail, 0), R.id.order_detail_name));
		assertEquals("养生壶 1.5L", text(row(detail, 1), R.id.detail_name));
		View status = row(detail, 2);
		assertEquals("未确认,未付款,未发货", text(status, R.id.order_detail_status2));
		tapAndConfirm(status.findViewById(R.id.order_detail_cancel), "确定是否取消该订单？");
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		// The server now holds the cancelled order as "200".
		assertEquals("200", statuses(1006));
		status = row(detail, 2);
		assertEquals("已取消,未付款,未发货", text(status, R.id.order_detail_status2));
		// Once cancelled, the status row hides its cancel button.
		assertEquals(View.GONE, status.findViewById(R.id.order_detail_cancel).getVisibility());
	}
}
