/*
 * Walks the first launch from the splash through the guide pages into each footer tab, asserting
 * the activity or page reached at each step and saving a screenshot with shot. Robolectric runs
 * with native graphics on a fixed 360 by 640 dp xhdpi screen, so the page indicator can be drawn
 * into a bitmap and its pixels read. FOOTER_TABS and TAB_PAGES are read by the same index:
 * clicking the i-th footer button must put the i-th page class on top.
 */
package com.pz.xingfutao;

import static com.pz.xingfutao.AppDriver.launch;
import static com.pz.xingfutao.AppDriver.settle;
import static com.pz.xingfutao.AppDriver.shot;
import static com.pz.xingfutao.AppDriver.start;
import static com.pz.xingfutao.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.ui.NavigationActivity;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.ui.tab.fragments.TabBaikeFragment;
import com.pz.xingfutao.ui.tab.fragments.TabBbsFragment;
import com.pz.xingfutao.ui.tab.fragments.TabCartFragment;
import com.pz.xingfutao.ui.tab.fragments.TabHealthFragment;
import com.pz.xingfutao.ui.tab.fragments.TabProfileFragment;
import com.pz.xingfutao.ui.tab.fragments.TabStoreFragment;
import com.pz.xingfutao.ui.tab.fragments.TabWebViewForumFragment;
import com.zh.dayifu.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: boots the app as a phone would, from the enabled launcher entry, follows
 * each activity it starts against the replacement server, and saves a PNG of each screen under
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppDriver {
	/**
	 * Must match TAB_PAGES entry for entry; both hold seven.
	 */
	private static final int[] FOOTER_TABS = { R.id.footer_menu_tab_bbs, R.id.footer_menu_tab_health,
			R.id.footer_menu_tab_store, R.id.footer_menu_tab_cart, R.id.footer_menu_tab_forum,
			R.id.footer_menu_tab_baike, R.id.footer_menu_tab_profile };
	private static final Class<?>[] TAB_PAGES = { TabBbsFragment.class, TabHealthFragment.class,
			TabStoreFragment.class, TabCartFragment.class, TabWebViewForumFragment.class, TabBaikeFragment.class,
			TabProfileFragment.class };

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void firstStartThroughTheGuideIntoEachTab() throws Exception {
		Activity splash = launch();
		shot(splash, "splash");

		// Two seconds of idling lets the splash start its next activity, which the test then
		// starts by hand.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Activity guide = start(shadowOf(splash).getNextStartedActivity());
		assertTrue(guide instanceof NavigationActivity);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.view_pager);
		for (int i = 0; i < pages.getAdapter().getCount(); i++) {
			// false jumps there without smooth scrolling, so the page is current once settled.
			pages.setCurrentItem(i, false);
			settle();
			assertEquals(i, litSegment(guide.findViewById(R.id.indicator), pages.getAdapter().getCount()));
			shot(guide, "guide-" + i);
		}
		// the last page opens the tabs and ends the first visit
		View lastPage = pages.getChildAt(pages.getChildCount() - 1);
		lastPage.performClick();
		// Clicking it clears the first-visit flag and starts TabActivity.
		assertFalse(XFSharedPreference.getInstance(guide).isFirstVisit());
		Activity tabs = start(shadowOf(guide).getNextStartedActivity());
		assertTrue(tabs instanceof TabActivity);
		for (int i = 0; i < FOOTER_TABS.length; i++) {
			tabs.findViewById(FOOTER_TABS[i]).performClick();
			settle();
			assertEquals(TAB_PAGES[i], top((TabActivity) tabs).getClass());
			assertTrue(top((TabActivity) tabs).isVisible());
			// The shot name is the tab id's resource name without its footer_menu_tab_ prefix, so
			// footer_menu_tab_bbs gives tab-bbs.
			shot(tabs, "tab-" + tabs.getResources().getResourceEntryName(FOOTER_TABS[i]).replace("footer_menu_tab_", ""));
		}
	}

	/** the segment of the page indicator drawn in the foreground colour (white) */
	private static int litSegment(View indicator, int count) {
		// Draws the indicator into a bitmap of its own size so single pixels can be sampled.
		Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(bitmap));
		int lit = -1;
		for (int i = 0; i < count; i++) {
			// Samples the centre of segment i at mid-height: with count 3 and width 300, x is 50,
			// 150 and 250.
			if (bitmap.getPixel((2 * i + 1) * bitmap.getWidth() / (2 * count), bitmap.getHeight() / 2) == Color.WHITE) {
				// A second white segment fails the test; when no segment is white, -1 is returned.
				assertEquals(-1, lit);
				lit = i;
			}
		}
		return lit;
	}

}
