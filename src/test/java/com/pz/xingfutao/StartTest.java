package com.pz.xingfutao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pz.xingfutao.ui.NavigationActivity;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
public class StartTest {
	private static final int[] FOOTER_TABS = { R.id.footer_menu_tab_bbs, R.id.footer_menu_tab_health,
			R.id.footer_menu_tab_store, R.id.footer_menu_tab_cart, R.id.footer_menu_tab_forum,
			R.id.footer_menu_tab_baike, R.id.footer_menu_tab_profile };
	private int screens;

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void firstStartThroughTheGuideIntoEachTab() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		assertEquals(1, entries.size());
		Activity splash = start(launcher.setClassName(launcher.getPackage(), entries.get(0).activityInfo.name));
		shot(splash, "splash");

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Activity guide = start(shadowOf(splash).getNextStartedActivity());
		assertTrue(guide instanceof NavigationActivity);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.view_pager);
		for (int i = 0; i < pages.getAdapter().getCount(); i++) {
			pages.setCurrentItem(i, false);
			settle();
			shot(guide, "guide-" + i);
		}
		// the last page opens the tabs
		View lastPage = pages.getChildAt(pages.getChildCount() - 1);
		lastPage.performClick();
		Activity tabs = start(shadowOf(guide).getNextStartedActivity());
		assertTrue(tabs instanceof TabActivity);
		for (int id : FOOTER_TABS) {
			tabs.findViewById(id).performClick();
			settle();
			shot(tabs, "tab-" + tabs.getResources().getResourceEntryName(id).replace("footer_menu_tab_", ""));
		}
	}

	private Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Lets the replacement server's answers arrive and the screen settle. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
	}

	private void shot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", String.format("%02d-%s.png", ++screens, name));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}
}
