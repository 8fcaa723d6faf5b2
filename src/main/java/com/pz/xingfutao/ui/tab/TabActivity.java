package com.pz.xingfutao.ui.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.ImageMap;
import com.pz.xingfutao.services.XFService;
import com.pz.xingfutao.ui.api.KeyboardInvokeResizable;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.tab.fragments.TabBaikeFragment;
import com.pz.xingfutao.ui.tab.fragments.TabBbsFragment;
import com.pz.xingfutao.ui.tab.fragments.TabCartFragment;
import com.pz.xingfutao.ui.tab.fragments.TabHealthFragment;
import com.pz.xingfutao.ui.tab.fragments.TabProfileFragment;
import com.pz.xingfutao.ui.tab.fragments.TabStoreFragment;
import com.pz.xingfutao.ui.tab.fragments.TabWebViewForumFragment;
import com.pz.xingfutao.utils.FragmentUtil;
import com.pz.xingfutao.widget.XFToast;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: tab pages switched by the footer, and pages pushed over them
 * (startFragmentWithBackEnabled) into android.R.id.tabcontent.
 * <p>
 * Tab indexes follow the footer: 0 广场 (TabBbsFragment), 1 健康 (TabHealthFragment), 2 商城
 * (TabStoreFragment), 3 购物车 (TabCartFragment), 4 论坛 (TabWebViewForumFragment), 5 百科
 * (TabBaikeFragment), 6 我的 (TabProfileFragment).
 */
public class TabActivity extends FragmentActivity {

	/**
	 * The three arrays run in parallel by tab index, and FOOTER_IDS.length sets how many tabs
	 * there are, so an entry added to one must be added to all three.
	 */
	private static final int[] FOOTER_IDS = new int[] {
			R.id.footer_menu_tab_bbs,
			R.id.footer_menu_tab_health,
			R.id.footer_menu_tab_store,
			R.id.footer_menu_tab_cart,
			R.id.footer_menu_tab_forum,
			R.id.footer_menu_tab_baike,
			R.id.footer_menu_tab_profile
	};
	private static final int[] FOOTER_TITLE_IDS = new int[] {
			R.id.bbs_title,
			R.id.health_title,
			R.id.store_title,
			R.id.title3,
			R.id.title4,
			R.id.baike_title,
			R.id.title5
	};
	private static final int[] TAB_TITLES = new int[] {
			R.string.tab_title_bbs,
			R.string.tab_title_health,
			R.string.tab_title_store,
			R.string.tab_title_cart,
			R.string.tab_title_forum,
			R.string.tab_title_baike,
			R.string.tab_title_profile
	};

	/** 两次返回键之间的最长间隔 */
	private static final long QUIT_INTERVAL = 2000;

	/**
	 * Each tab is made on its first showing and kept, hidden, after that. The forum tab (4) is the
	 * exception: it is made again when the user changes.
	 */
	private final BaseTitleFragment[] tabs = new BaseTitleFragment[FOOTER_IDS.length];
	/**
	 * This is -1 until the switchToTab(0) in onCreate, so the first showTab has nothing to hide.
	 */
	private int currentTab = -1;
	/** the user the forum tab (4) was made for: it sets its cookies and login page only then */
	private int forumUserId;
	/** pushed pages, the top one last */
	private final List<BaseTitleFragment> backStack = new ArrayList<BaseTitleFragment>();

	private View[] footerTabs = new View[FOOTER_IDS.length];
	private TextView[] footerTitles = new TextView[FOOTER_IDS.length];
	private long lastBackPressed;
	private GestureDetector swipeDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// fragments are not restored: several pages have no no-arg constructor
		super.onCreate(null);
		setContentView(R.layout.activity_tab);
		XFApplication.getInstance().setCurrentActivity(this);
		// its daily alarm checks for a new version in the background (PushReceiver)
		startService(new Intent(this, XFService.class));

		for (int i = 0; i < FOOTER_IDS.length; i++) {
			final int index = i;
			footerTabs[i] = findViewById(FOOTER_IDS[i]);
			footerTitles[i] = (TextView) findViewById(FOOTER_TITLE_IDS[i]);
			footerTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchToTab(index);
				}
			});
		}

		// dispatchTouchEvent feeds every touch to this detector before the views get it.
		swipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || isBackStackEmpty()) {
					return false;
				}
				int width = getWindow().getDecorView().getWidth();
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// a swipe to the right that starts at the left edge closes the top page
				if (e1.getX() < width / 8 && dx > width / 4 && Math.abs(dy) < dx / 2) {
					BaseTitleFragment top = getLastFragment();
					if (top.isSwipeGestureEnabled()) {
						top.dismiss();
						return true;
					}
				}
				return false;
			}
		});

		switchToTab(0);
		openImageMap(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		openImageMap(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		XFApplication.getInstance().setCurrentActivity(this);
	}

	/**
	 * A push notification carries the page to open as "IMAGE_MAP".
	 */
	private void openImageMap(Intent intent) {
		if (intent == null) {
			return;
		}
		// The extra is removed so the same intent does not open the page a second time.
		ImageMap map = (ImageMap) intent.getSerializableExtra("IMAGE_MAP");
		if (map != null) {
			intent.removeExtra("IMAGE_MAP");
			FragmentUtil.startImageMappingFragment(this, map);
		}
	}

	private BaseTitleFragment createTab(int index) {
		BaseTitleFragment fragment;
		switch (index) {
		case 0:
			fragment = new TabBbsFragment();
			break;
		case 1:
			fragment = new TabHealthFragment(0);
			break;
		case 2:
			fragment = new TabStoreFragment();
			break;
		case 3:
			fragment = new TabCartFragment();
			break;
		case 4:
			fragment = new TabWebViewForumFragment();
			break;
		case 5:
			fragment = new TabBaikeFragment();
			break;
		default:
			// Any index outside 0..5 gives the profile page.
			fragment = new TabProfileFragment();
			break;
		}
		// results from dismissed pages are written into the arguments
		fragment.setArguments(new Bundle());
		return fragment;
	}

	/*********************************** Pages ********************************************/

	public FragmentManager getFragmentManagers() {
		return getSupportFragmentManager();
	}

	/**
	 * The top pushed page, or the current tab when nothing is pushed.
	 */
	public BaseTitleFragment getLastFragment() {
		if (!backStack.isEmpty()) {
			return backStack.get(backStack.size() - 1);
		}
		return currentTab >= 0 ? tabs[currentTab] : null;
	}

	public boolean isBackStackEmpty() {
		return backStack.isEmpty();
	}

	public void addFragmentToBackStack(BaseTitleFragment fragment) {
		backStack.add(fragment);
		updateSoftInputMode();
	}

	/**
	 * Forgets a pushed page (BaseTitleFragment.dismiss); false when it is not a pushed page.
	 */
	public boolean removeFragmentFromBackStack(BaseTitleFragment fragment) {
		boolean removed = backStack.remove(fragment);
		if (removed) {
			updateSoftInputMode();
		}
		return removed;
	}

	/**
	 * The nearest page from the top (pushed pages, then the current tab) whose simple class
	 * name is className.
	 */
	public BaseTitleFragment findFragmentBelow(String className) {
		if (className == null) {
			return null;
		}
		for (int i = backStack.size() - 1; i >= 0; i--) {
			if (backStack.get(i).getClass().getSimpleName().equals(className)) {
				return backStack.get(i);
			}
		}
		BaseTitleFragment tab = currentTab >= 0 ? tabs[currentTab] : null;
		if (tab != null && tab.getClass().getSimpleName().equals(className)) {
			return tab;
		}
		return null;
	}

	/**
	 * Closes every pushed page, "from" sliding out, and shows tab tabIndex.
	 */
	public void removeFragmentsAndSwitchTo(BaseTitleFragment from, int tabIndex) {
		boolean hadPages = !backStack.isEmpty();
		if (hadPages) {
			getLastFragment().hideSoftInput();
			FragmentTransaction ft = getFragmentManagers().beginTransaction();
			// "from" is skipped here so that it is removed last, after the animation is set.
			// setCustomAnimations only applies to the operations added after it, so the other
			// pages go without animation.
			for (BaseTitleFragment f : backStack) {
				if (f != from) {
					ft.remove(f);
				}
			}
			if (from != null && backStack.contains(from)) {
				ft.setCustomAnimations(0, R.anim.fragment_slide_left_exit);
				ft.remove(from);
			}
			ft.commit();
			// The list is cleared at once, but the commit itself runs later.
			backStack.clear();
		}
		// This is read before showTab, because showTab creates a missing tab. A newly added tab
		// gets its own onResume.
		boolean existed = tabs[tabIndex] != null;
		showTab(tabIndex);
		// the tab was under the pages: it is shown again as after a dismiss
		if (hadPages && existed && tabs[tabIndex].isAttachedToActivity()) {
			// Hiding and showing fragments does not call onResume, so it is called here by hand.
			tabs[tabIndex].onResume();
		}
	}

	public void switchToTab(int tabIndex) {
		removeFragmentsAndSwitchTo(null, tabIndex);
	}

	private void showTab(int index) {
		// When the index is already current, no transaction is made, but the footer and the input
		// mode are still refreshed.
		if (index != currentTab) {
			FragmentTransaction ft = getFragmentManagers().beginTransaction();
			if (currentTab >= 0) {
				ft.hide(tabs[currentTab]);
			}
			// after a login or logout the forum is made again, as the present user
			if (index == 4 && tabs[index] != null && forumUserId != XFSharedPreference.getInstance(this).getUserId()) {
				ft.remove(tabs[index]);
				tabs[index] = null;
			}
			if (tabs[index] == null) {
				if (index == 4) {
					forumUserId = XFSharedPreference.getInstance(this).getUserId();
				}
				tabs[index] = createTab(index);
				// The tag is the tab's title string.
				ft.add(R.id.realtabcontent, tabs[index], getString(TAB_TITLES[index]));
			} else {
				ft.show(tabs[index]);
			}
			ft.commit();
			currentTab = index;
		}
		for (int i = 0; i < footerTabs.length; i++) {
			footerTabs[i].setSelected(i == index);
			// Unselected titles are drawn in a fixed grey.
			footerTitles[i].setTextColor(i == index ? getResources().getColor(R.color.global_highlight_color) : 0xff808080);
		}
		updateSoftInputMode();
	}

	/**
	 * Pages marked KeyboardInvokeResizable shrink above the keyboard; the others are panned.
	 */
	private void updateSoftInputMode() {
		// A null page (no tab yet) counts as not resizable, so the window pans.
		boolean resize = getLastFragment() instanceof KeyboardInvokeResizable;
		getWindow().setSoftInputMode(resize ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/*********************************** Keys and gestures ********************************************/

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeDetector != null) {
			// The detector's result is ignored, so the event always goes on to the views as well.
			swipeDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// Order matters: the page's own back handling comes first, then closing a pushed page,
		// then the press-twice-to-quit check.
		BaseTitleFragment top = getLastFragment();
		if (top != null && top.shouldInterceptBackButton()) {
			top.handleBackButtonEvent();
			return;
		}
		// The top page is never null here, since the back stack is not empty.
		if (!isBackStackEmpty() && top.isBackButtonIntercepted()) {
			top.dismiss();
			return;
		}
		long now = System.currentTimeMillis();
		// lastBackPressed starts at 0, so the first press always shows the toast. A second press
		// within 2000 ms quits, for example one 1.5 s later.
		if (now - lastBackPressed < QUIT_INTERVAL) {
			finish();
		} else {
			lastBackPressed = now;
			XFToast.showTextShort(getString(R.string.activity_tab_click_again_to_quit));
		}
	}
}
