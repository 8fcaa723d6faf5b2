/*
 * Drives the store's goods screens in Robolectric against a stub server started once for the
 * class: the all-goods list, product search and the product detail with its spec popup. Each test
 * reaches its screen through store() and taps, then checks both the views and the server's shop
 * state, such as the last line of user 1's cart. The three static helpers find a view by its text,
 * submit a search key through the top fragment's search bar, and return the content of the popup
 * window now showing.
 */
package com.pz.xingfutao.store;

import static com.pz.xingfutao.AppDriver.loggedInAs;
import static com.pz.xingfutao.AppDriver.row;
import static com.pz.xingfutao.AppDriver.settle;
import static com.pz.xingfutao.AppDriver.tap;
import static com.pz.xingfutao.AppDriver.text;
import static com.pz.xingfutao.AppDriver.top;
import static com.pz.xingfutao.store.StoreJobsTest.list;
import static com.pz.xingfutao.store.StoreJobsTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pz.xingfutao.AppDriver;
import com.pz.xingfutao.TestServer;
import com.pz.xingfutao.ui.sub.ArticleFragment;
import com.pz.xingfutao.ui.sub.ItemDetailFragment;
import com.pz.xingfutao.ui.sub.ItemListFragment;
import com.pz.xingfutao.ui.sub.SearchFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.ui.tab.fragments.TabCartFragment;
import com.zh.dayifu.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopRoutes;
import stubserver.StubServer;

/** All goods, the product search and the product detail with its spec popup. */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest extends AppDriver {
	private static StubServer server;
	/**
	 * The server's shop area, read directly to add goods before a test and to check the cart after
	 * it; the field is static, so every test in the class works on the same object.
	 */
	private static ShopRoutes shop;

	@BeforeClass
	public static void server() {
		server = TestServer.start();
		shop = server.getState().area(ShopRoutes.class);
	}

	/** the view under root that shows text */
	static View withText(View root, String text) {
		// Depth-first search in child order with the root checked first, so the first match wins;
		// the whole text must match exactly, and null comes back when nothing matches.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void search(TabActivity tabs, String key) {
		// Sets the key and then fires the search action as the keyboard's search key would;
		// settle() runs before returning, so callers check the screen after the search has been
		// handled.
		top(tabs).getSearchBar().setText(key);
		top(tabs).getSearchBar().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	private static View popup() {
		// Takes the latest popup window that Robolectric recorded for the application and fails at
		// once if it is no longer showing, so each call also checks that the popup is still open.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	@Test
	public void allGoodsTwoPerRowMoreAsTheListScrollsAndQuickAddToCart() {
		// Five more goods make the list longer than one page of ten, so the footer has a second
		// page to load.
		for (int i = 1; i <= 5; i++) {
			shop.addGoods("新品礼盒" + i, 100 + i);
		}
		loggedInAs(1, "xiaotao");
		TabActivity tabs = store();
		tap(top(tabs).getLeftTextButton());
		assertTrue(top(tabs) instanceof ItemListFragment);
		ListView list = list(tabs);
		// the first ten goods, two a row, and the footer
		assertEquals(6, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("蜂蜜柚子茶 500g", text(first.findViewById(R.id.left_item), R.id.title));
		assertEquals("维生素C咀嚼片 60片", text(first.findViewById(R.id.right_item), R.id.title));
		// the footer in view loads the rest
		row(list, 5);
		settle();
		// After the footer loads, row 6 starts with the last good added and row 7 turns into the
		// end-of-list message.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("新品礼盒5", text(row(list, 6).findViewById(R.id.left_item), R.id.title));
		assertEquals("全部加载完毕", text(row(list, 7), R.id.quote));

		// Row 0 is fetched again because the views were scrolled past to reach the footer, and a
		// view held from before may no longer show row 0.
		first = row(list, 0);
		tap(first.findViewById(R.id.left_item).findViewById(R.id.cart));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		List<ShopRoutes.CartLine> cart = shop.cart(1);
		// The cart is read on the server, so the tap must have reached it; 101 is the id of the
		// left good in the first row.
		assertEquals(101, cart.get(cart.size() - 1).goodsId);
		tap(first.findViewById(R.id.right_item).findViewById(R.id.purchase));
		assertTrue(top(tabs) instanceof TabCartFragment);
	}

	@Test
	public void searchShowsHotWordsAndResultsAndAnEmptyKeyShowsTheHotWordsAgain() {
		TabActivity tabs = store();
		tap(top(tabs).getRightButton());
		assertTrue(top(tabs) instanceof SearchFragment);
		ListView hot = list(tabs);
		// Five hot words before anything is searched; tapping row 1 searches for its word.
		assertEquals(5, hot.getAdapter().getCount());
		View tea = row(hot, 1);
		assertEquals("茶", text(tea, R.id.hot_word));
		hot.performItemClick(tea, 1, 1);
		settle();
		GridView results = (GridView) top(tabs).getView().findViewById(R.id.gridView);
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(View.GONE, hot.getVisibility());
		assertEquals(2, results.getAdapter().getCount());
		assertEquals("红枣枸杞茶", text(results.getChildAt(1), R.id.title));

		// A key of only spaces counts as empty: the result grid hides and the hot words show
		// again.
		search(tabs, "  ");
		assertEquals(View.GONE, results.getVisibility());
		assertEquals(View.VISIBLE, hot.getVisibility());

		search(tabs, "不存在的商品");
		assertEquals(0, results.getAdapter().getCount());
		assertEquals("没有找到相关商品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void productDetailSpecChoiceCountAddToCartAndBuyNow() {
		loggedInAs(1, "xiaotao");
		TabActivity tabs = store();
		// the first floor's small picture of the yoga mat
		tap(row(list(tabs), 3).findViewById(R.id.sub_image_0));
		assertTrue(top(tabs) instanceof ItemDetailFragment);
		ListView detail = list(tabs);
		assertEquals("瑜伽垫 加厚防滑", text(row(detail, 0), R.id.title));
		assertEquals("月销量 140", text(row(detail, 1), R.id.sold));
		assertEquals("选择 厚度 颜色", text(row(detail, 2), R.id.title));

		tap(top(tabs).getView().findViewById(R.id.add_to_cart));
		View window = popup();
		// With nothing chosen, the popup refuses to add and names thickness first, then color,
		// after thickness is picked.
		tap(window.findViewById(R.id.add_button));
		assertEquals("请选择厚度", ShadowToast.getTextOfLatestToast());
		tap(withText(window, "6mm"));
		tap(window.findViewById(R.id.add_button));
		assertEquals("请选择颜色", ShadowToast.getTextOfLatestToast());
		// A refused add leaves the popup open for the missing choice.
		assertTrue(popup().isShown());
		tap(withText(window, "紫色"));
		tap(window.findViewById(R.id.increase));
		assertEquals("2", text(window, R.id.count));
		tap(window.findViewById(R.id.add_button));
		assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
		ShopRoutes.CartLine line = shop.cart(1).get(shop.cart(1).size() - 1);
		assertEquals(104, line.goodsId);
		assertEquals(2, line.number);
		// The cart line holds the chosen values joined by a comma, thickness before color, and the
		// count of 2.
		assertEquals("6mm,紫色", line.attr);

		// the description
		detail.performItemClick(row(detail, 3), 3, 3);
		settle();
		assertTrue(top(tabs) instanceof ArticleFragment);
		View tv = top(tabs).getView().findViewById(R.id.tv);
		assertTrue(tv.isShown());
		assertTrue(((TextView) tv).getText().toString().contains("双面防滑纹理"));
		top(tabs).dismiss();
		settle();

		// buy now: the choice stands, one more, and the cart opens
		tap(top(tabs).getView().findViewById(R.id.purchase));
		tap(popup().findViewById(R.id.add_button));
		assertTrue(top(tabs) instanceof TabCartFragment);
		// The last cart line reads 3 after buy now, against 2 after the earlier add.
		assertEquals(3, shop.cart(1).get(shop.cart(1).size() - 1).number);
		// Buying closes the spec popup once the cart opens.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
}
