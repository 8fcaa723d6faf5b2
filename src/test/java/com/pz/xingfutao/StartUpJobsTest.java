/*
 * Drives start-up and the tab shell through Robolectric. The tests cover splash timing, back
 * presses over the fragment stack, the privacy page that switches which launcher entry is enabled,
 * and the gesture lock. Screens are reached through the AppDriver helpers. afterSplash advances
 * the main looper past the splash and returns the intent it started. privacy walks from the
 * profile tab into the privacy page. draw feeds one touch stroke into the gesture pad. The lock
 * test records L in the editor and later redraws L_AGAIN and the other shapes on the lock screen,
 * so every point array must stay in the same pixel box, 60 to 300 on both axes.
 */
package com.pz.xingfutao;

import static com.pz.xingfutao.AppDriver.launch;
import static com.pz.xingfutao.AppDriver.launcherEntries;
import static com.pz.xingfutao.AppDriver.settle;
import static com.pz.xingfutao.AppDriver.start;
import static com.pz.xingfutao.AppDriver.tabs;
import static com.pz.xingfutao.AppDriver.tap;
import static com.pz.xingfutao.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.ui.GestureActivity;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.sub.AboutFragment;
import com.pz.xingfutao.ui.sub.PrivacyFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.ui.tab.fragments.TabProfileFragment;
import com.zh.dayifu.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Start-up and the shell: later launches, tabs and back, the launcher disguise, the gesture lock. */
@RunWith(RobolectricTestRunner.class)
public class StartUpJobsTest extends AppDriver {
	/** an L, the same L redrawn by hand, a line, a V, a Z and a circle, in the gesture pad's pixels */
	private static final float[][] L = { { 60, 60 }, { 60, 300 }, { 300, 300 } };
	/**
	 * Each point is within about ten pixels of the matching point of L: (64,55) against (60,60),
	 * (58,290) against (60,300), (310,305) against (300,300). The lock test expects this near copy
	 * to open the tabs.
	 */
	private static final float[][] L_AGAIN = { { 64, 55 }, { 58, 290 }, { 310, 305 } };
	private static final float[][] LINE = { { 60, 180 }, { 300, 180 } };
	private static final float[][] V = { { 60, 60 }, { 180, 300 }, { 300, 60 } };
	private static final float[][] Z = { { 60, 60 }, { 300, 60 }, { 60, 300 }, { 300, 300 } };
	/**
	 * Thirteen slots, filled by the static block below.
	 */
	private static final float[][] CIRCLE = new float[13][];

	static {
		for (int i = 0; i < CIRCLE.length; i++) {
			// The angle divides by length − 1 = 12, so i = 0 and i = 12 both land at angle 0 and
			// 2π and the stroke closes. For example, i = 3 gives a = π/2 and the point (180, 300).
			double a = 2 * Math.PI * i / (CIRCLE.length - 1);
			// Radius 120 around (180,180) keeps every point inside 60 to 300, the same box as the
			// other shapes.
			CIRCLE[i] = new float[] { (float) (180 + 120 * Math.cos(a)), (float) (180 + 120 * Math.sin(a)) };
		}
	}

	@BeforeClass
	public static void server() {
		// TestServer.start stops any server left by an earlier class, starts a fresh one with its
		// seed state and sets it as the proxy.
		TestServer.start();
	}

	private static XFSharedPreference prefs() {
		// The preference singleton of the Robolectric application. Tests write first-visit through
		// it and read gesture protection from it.
		return XFSharedPreference.getInstance(RuntimeEnvironment.getApplication());
	}

	/** the splash's delay, then what it opens */
	private static Intent afterSplash(Activity splash) {
		// Two seconds of simulated looper time. The assertions below need the splash's delayed
		// hand-off to have run within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		// getNextStartedActivity takes the intent off the recorded queue. A second call returns
		// the next start, or null.
		return shadowOf(splash).getNextStartedActivity();
	}

	private static PrivacyFragment privacy(TabActivity tabs) {
		// The privacy entry lives on the profile tab, so that tab is opened first. The cast below
		// fails if the tap did not push the privacy page.
		tap(tabs.findViewById(R.id.footer_menu_tab_profile));
		tap(top(tabs).getView().findViewById(R.id.privacy_protection));
		return (PrivacyFragment) top(tabs);
	}

	private static boolean checked(BaseTitleFragment page, int id) {
		// The cast to CompoundButton lets the same helper read both the radio buttons and the
		// gesture checkbox.
		return ((CompoundButton) page.getView().findViewById(id)).isChecked();
	}

	/** one stroke through the points, as a finger draws it */
	private static void draw(Activity activity, float[][] points) {
		GestureOverlayView pad = (GestureOverlayView) activity.findViewById(R.id.gesture);
		long down = SystemClock.uptimeMillis();
		// The loop runs points.length + 1 times: DOWN at the first point, MOVE through the rest,
		// then UP at the last point again through the Math.min clamp. For L this gives
		// DOWN(60,60), MOVE(60,300), MOVE(300,300), UP(300,300).
		for (int i = 0; i <= points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float[] p = points[Math.min(i, points.length - 1)];
			// All events share one down time and step 20 ms apart, so the pad sees one continuous
			// stroke with rising timestamps.
			MotionEvent event = MotionEvent.obtain(down, down + i * 20, action, p[0], p[1], 0);
			pad.dispatchTouchEvent(event);
			// The event goes back to the pool only after dispatch, since MotionEvent.obtain takes
			// from that pool.
			event.recycle();
		}
		// Lets the pad's listeners and anything they post run before the caller checks toasts or
		// started activities.
		settle();
	}

	@Test
	public void laterLaunchGoesFromTheSplashStraightToTheTabs() {
		// what the last guide page leaves
		prefs().setFirstVisit(false);
		// With first-visit cleared, the splash's next start is checked to be the tab activity
		// rather than a guide.
		Intent next = afterSplash(launch());
		assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void backClosesTheTopPageThenAsksAgainBeforeQuitting() throws InterruptedException {
		TabActivity tabs = tabs();
		tap(tabs.findViewById(R.id.footer_menu_tab_profile));
		BaseTitleFragment profile = top(tabs);
		assertTrue(profile instanceof TabProfileFragment);
		tap(profile.getView().findViewById(R.id.about));
		BaseTitleFragment about = top(tabs);
		assertTrue(about instanceof AboutFragment);
		View page = about.getView();

		// The first back press pops the about page, not the activity.
		tabs.onBackPressed();
		// the page slides out, then is gone
		tabs.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(page.getAnimation());
		// Settling plays the animation to its end, after which the fragment is removed.
		settle();
		assertFalse(about.isAdded());
		assertSame(profile, top(tabs));
		assertFalse(tabs.isFinishing());

		// at the tab root: press again to quit, within two seconds (the app reads the wall clock)
		tabs.onBackPressed();
		// At the tab root, a back press only shows a toast and leaves the activity open.
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		// Real time, not looper time, must pass the two seconds, because the app compares
		// wall-clock readings. The next press therefore counts as a first press again and shows a
		// second toast.
		Thread.sleep(2100);
		tabs.onBackPressed();
		assertFalse(tabs.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		// This press falls within two seconds of the one before, so the activity finishes.
		tabs.onBackPressed();
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void privacyDisguiseEnablesExactlyTheChosenLauncherEntry() {
		// Before any choice, only the regular splash entry is enabled.
		assertEquals(Arrays.asList("com.pz.xingfutao.ui.RegularSplashActivity"), launcherEntries());
		TabActivity tabs = tabs();
		PrivacyFragment page = privacy(tabs);
		// before any choice the regular icon, the one in use, is checked
		assertTrue(checked(page, R.id.radio_regular));
		// Each radio tap swaps the enabled entry, so exactly one stays in the list after every
		// change.
		tap(page.getView().findViewById(R.id.radio_camera));
		assertEquals(Arrays.asList("com.pz.xingfutao.ui.CameraSplashActivity"), launcherEntries());
		tap(page.getView().findViewById(R.id.radio_music));
		assertEquals(Arrays.asList("com.pz.xingfutao.ui.MusicSplashActivity"), launcherEntries());
		assertFalse(checked(page, R.id.radio_camera));

		// reopened, Privacy shows the stored choice; the icon starts the app as before
		tabs.onBackPressed();
		settle();
		page = privacy(tabs);
		assertTrue(checked(page, R.id.radio_music));
		assertFalse(checked(page, R.id.radio_regular));
		// launch() starts whichever entry is enabled, here the music splash.
		assertEquals("com.pz.xingfutao.ui.MusicSplashActivity", launch().getClass().getName());
	}

	@Test
	public void gestureLockGuardsTheNextLaunch() {
		prefs().setFirstVisit(false);
		// Built with a controller rather than tabs() so the test can pause and resume the activity
		// after the editor closes. The checkbox is checked only after that resume.
		ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
		settle();
		TabActivity tabs = controller.get();
		PrivacyFragment page = privacy(tabs);

		// cancelled: the box stays off
		tap(page.getView().findViewById(R.id.gesture_layout));
		Intent edit = shadowOf(tabs).getNextStartedActivity();
		// The privacy page opens the gesture editor with edit_mode set to true.
		assertTrue(edit.getBooleanExtra("edit_mode", false));
		Activity editor = start(edit);
		tap(editor.findViewById(R.id.cancel));
		assertTrue(editor.isFinishing());
		// After the editor finishes on cancel, the resumed page still shows the box off.
		controller.pause().resume();
		assertFalse(checked(page, R.id.check));

		// recorded: protection on
		tap(page.getView().findViewById(R.id.gesture_layout));
		editor = start(shadowOf(tabs).getNextStartedActivity());
		// The recorded shape is L. Every later check on the lock screen compares against it.
		draw(editor, L);
		tap(editor.findViewById(R.id.confirm));
		assertTrue(editor.isFinishing());
		controller.pause().resume();
		assertTrue(checked(page, R.id.check));
		assertTrue(prefs().isGestureProtected());

		// the next launch asks for it: other shapes are refused, the same one redrawn opens the tabs
		Activity lock = start(afterSplash(launch()));
		assertTrue(lock instanceof GestureActivity);
		for (float[][] other : new float[][][] { CIRCLE, LINE, V, Z }) {
			// The toast log is cleared for each shape, so the latest toast comes from this stroke
			// alone.
			ShadowToast.reset();
			draw(lock, other);
			assertEquals("手势不正确，请重试", ShadowToast.getTextOfLatestToast());
		}
		// Four refused shapes start nothing.
		assertNull(shadowOf(lock).getNextStartedActivity());
		draw(lock, L_AGAIN);
		assertEquals(TabActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());

		// turned off: the next launch opens the tabs at once
		tap(page.getView().findViewById(R.id.check));
		assertFalse(prefs().isGestureProtected());
		assertEquals(TabActivity.class.getName(), afterSplash(launch()).getComponent().getClassName());
	}
}
