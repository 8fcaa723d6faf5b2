package com.pz.xingfutao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.tab.TabActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app as a user does: starts activities, taps views, waits for the server's answers.
 * Test classes extend it for the cleared preferences each test starts with.
 */
public class AppDriver {
	/**
	 * Numbers the shots across every test in the JVM, so the file names keep the order they were
	 * taken in.
	 */
	private static int screens;

	@Before
	public void clearedPreferences() throws ReflectiveOperationException {
		freshPreferences();
		// and a new request queue, as in a new process: Volley holds back a request for a URL
		// whose earlier request is still in flight, and the last test's never answers here
		java.lang.reflect.Field queue = NetworkHandler.class.getDeclaredField("instance");
		queue.setAccessible(true);
		queue.set(null, null);
	}

	/** Starts the activity an intent names, as the system would, and lets it settle. */
	public static Activity start(Intent intent) {
		try {
			// The intent must name a component; an implicit intent gives no class to load.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup() takes the activity through create, start and resume, so its views exist
			// before the settle.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The tabs, as the splash opens them. */
	public static TabActivity tabs() {
		return (TabActivity) start(new Intent(RuntimeEnvironment.getApplication(), TabActivity.class));
	}

	/** The class names of the launcher entries the home screen shows now (the chosen disguise). */
	public static java.util.List<String> launcherEntries() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (android.content.pm.ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0)) {
			names.add(entry.activityInfo.name);
		}
		return names;
	}

	/** Taps the app's one icon on the home screen: starts its enabled launcher entry (a splash). */
	public static Activity launch() {
		java.util.List<String> entries = launcherEntries();
		// Exactly one entry must be enabled, otherwise the test fails.
		org.junit.Assert.assertEquals(1, entries.size());
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication().getPackageName(), entries.get(0)));
	}

	/** The stored session a login leaves, for tests of screens behind it. */
	public static void loggedInAs(int userId, String userName) {
		XFSharedPreference prefs = XFSharedPreference.getInstance(RuntimeEnvironment.getApplication());
		prefs.putUserId(userId);
		prefs.putUserName(userName);
	}

	/**
	 * Statics survive between tests, so the preferences singleton would still hold the last test's
	 * stored values: call this first (e.g. in @Before) to read this test's cleared preferences.
	 */
	public static void freshPreferences() {
		try {
			java.lang.reflect.Field instance = XFSharedPreference.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The tabs with the profile tab tapped. */
	public static TabActivity profile() {
		TabActivity tabs = tabs();
		tap(tabs.findViewById(com.zh.dayifu.R.id.footer_menu_tab_profile));
		return tabs;
	}

	/** The profile tab, then its row with that id tapped: the page it opened is on top. */
	public static TabActivity profileRow(int id) {
		TabActivity tabs = profile();
		// The id is looked up in the opened page's view, so it must belong to that page.
		tap(top(tabs).getView().findViewById(id));
		return tabs;
	}

	/** Pushes a page over the tabs the way the app's own screens do. */
	public static <F extends BaseTitleFragment> F open(TabActivity tabs, F page, String tag) {
		tabs.getLastFragment().startFragmentWithBackEnabled(page, tag);
		settle();
		return page;
	}

	public static BaseTitleFragment top(TabActivity tabs) {
		return tabs.getLastFragment();
	}

	public static void tap(View view) {
		view.performClick();
		settle();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits until the list has the row, scrolls to it and returns the row's view as the list shows it. */
	public static View row(android.widget.AbsListView list, int position) {
		// Rows come from the server, so the wait lasts until the adapter holds position + 1 of
		// them.
		TestServer.idleUntil(() -> list.getCount() > position);
		list.setSelection(position);
		// This lets the list lay out after setSelection, before its children are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Children are indexed from the first visible row, not from the start of the adapter.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Flings the list to its last row and lets it come to rest. */
	public static void scrollToEnd(android.widget.AbsListView list) {
		row(list, list.getCount() - 1);
		scrollStops(list);
	}

	/** The list comes to rest where it is: its scroll listener hears it stop. */
	public static void scrollStops(android.widget.AbsListView list) {
		try {
			// The list keeps its scroll listener in a private field with no getter, so it is read
			// by reflection to tell it the scroll has stopped.
			java.lang.reflect.Field listener = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
			listener.setAccessible(true);
			if (listener.get(list) != null) {
				((android.widget.AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list,
						android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		settle();
	}

	/** Drags a finger down across the view and lets go (pull to refresh). */
	public static void pullDown(View view) {
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Twenty moves of 40 px, from y 50 to y 810, make an 800 px drag from the down point at y
		// 10.
		for (int y = 50; y <= 810; y += 40) {
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// The finger lifts where the last move left it, 900 ms after the down.
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 900, android.view.MotionEvent.ACTION_UP, 100, 810, 0));
		settle();
	}

	/** Lets the replacement server's answers arrive and the screen settle (about a second). */
	public static void settle() {
		// 20 rounds of 100 ms make 2 s of main-looper time. The 25 ms real sleeps, 0.5 s in all,
		// give the server's threads time to answer.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Saves what the activity shows as target/screens/NN-name.png (real pixels need @GraphicsMode(NATIVE)). */
	public static File shot(Activity activity, String name) {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// For example, the third shot named "login" becomes 03-login.png.
		File file = new File("target/screens", String.format("%02d-%s.png", ++screens, name));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		System.out.println("screen: " + file.getAbsolutePath());
		return file;
	}
}
