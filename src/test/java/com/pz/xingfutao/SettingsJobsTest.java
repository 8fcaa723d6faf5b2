/*
 * Drives the settings page opened from the profile tab and the app-upgrade download, using the
 * stub server and Robolectric's shadows of the download manager and the window list. Preferences
 * are reset before every test. The helpers find settings rows by their title and confirm an alert
 * as the last window shown. They also read private fields of NetworkHandler by reflection to check
 * its caches. The last test builds its own activity controller so it can pause and resume the
 * upgrade page in the middle of a download.
 */
package com.pz.xingfutao;

import static com.pz.xingfutao.AppDriver.loggedInAs;
import static com.pz.xingfutao.AppDriver.open;
import static com.pz.xingfutao.AppDriver.settle;
import static com.pz.xingfutao.AppDriver.tabs;
import static com.pz.xingfutao.AppDriver.tap;
import static com.pz.xingfutao.AppDriver.text;
import static com.pz.xingfutao.AppDriver.top;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.LruCache;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Cache;
import com.pz.xingfutao.api.ContentApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.SettingsMap;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.sub.AboutFragment;
import com.pz.xingfutao.ui.sub.AppUpgradeFragment;
import com.pz.xingfutao.ui.sub.FollowUsFragment;
import com.pz.xingfutao.ui.sub.SettingsFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.FileUtil;
import com.zh.dayifu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopRoutes;
import stubserver.StubServer;

/** Settings from the profile tab: upgrade, caches, follow us, about, log out; the upgrade download. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	private static StubServer server;

	@BeforeClass
	public static void server() {
		server = TestServer.start();
	}

	@Before
	public void fresh() {
		// Every test starts from fresh preferences, so the login, download id and sizes of an
		// earlier test do not carry over.
		AppDriver.freshPreferences();
	}

	private static XFSharedPreference prefs() {
		return XFSharedPreference.getInstance(RuntimeEnvironment.getApplication());
	}

	/** the profile tab, then its settings button in the title */
	private static TabActivity openSettings() {
		TabActivity tabs = tabs();
		tap(tabs.findViewById(R.id.footer_menu_tab_profile));
		tap(top(tabs).getRightButton());
		// Fails at once if the profile tab's right button did not open SettingsFragment.
		assertTrue(top(tabs) instanceof SettingsFragment);
		return tabs;
	}

	/** taps the settings row with that title; its view */
	private static View tapRow(TabActivity tabs, String title) {
		ListView list = (ListView) top(tabs).getView().findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are matched on their SettingsMap item's title, not on the text drawn, and the
			// first match is used.
			if (title.equals(((SettingsMap) list.getItemAtPosition(i)).getTitle())) {
				// row is AppDriver's static helper reached through ProfileJobsTest, since this
				// class does not extend AppDriver.
				View row = ProfileJobsTest.row(list, i);
				list.performItemClick(row, i, i);
				settle();
				return row;
			}
		}
		throw new AssertionError(title);
	}

	/** taps the confirm button of the alert showing now */
	private static void confirm() {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// The last window view is the popup shown most recently; the check after the tap proves
		// that confirming also closes it.
		View popup = windows.get(windows.size() - 1);
		tap(popup.findViewById(R.id.confirm));
		assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(popup));
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the runtime class itself, not its superclasses, so the
		// field must be declared there.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void settingsKnowsTheNewVersionClearsTheCachesAndOpensItsPages() throws ReflectiveOperationException {
		TabActivity tabs = openSettings();
		// the server answers version 2, the manifest says 1
		View upgrade = tapRow(tabs, "检查更新");
		// The upgrade row's extra text shows the new version name, and the tap opens the upgrade
		// page.
		assertEquals("有新版本 1.1", text(upgrade, R.id.extra));
		assertTrue(top(tabs) instanceof AppUpgradeFragment);
		assertEquals("新版本: 1.1", text(top(tabs).getView(), R.id.new_version));
		top(tabs).dismiss();
		settle();

		NetworkHandler network = NetworkHandler.getInstance(tabs);
		ImageView image = new ImageView(tabs);
		// Loads one avatar so the memory cache has an entry to clear.
		network.imageRequest("http://bbs.store.example/bbs/uc_server/data/avatar/1.png", image);
		settle();
		LruCache<String, Bitmap> images = (LruCache<String, Bitmap>) field(network, "memoryCache");
		assertTrue(images.size() > 0);
		tapRow(tabs, "清除图片缓存");
		confirm();
		// The same LruCache object is checked, so confirming 清除图片缓存 emptied it in place.
		assertEquals(0, images.size());

		Cache answers = (Cache) field(network, "diskCache");
		// Volley's key for the update check (a POST) on entering Settings
		String checkUpdate = "1:" + ContentApi.getCheckUpdateUrl(tabs.getPackageName());
		// The answer cached by the check made on entering Settings is present, and it is gone once
		// 清除数据缓存 is confirmed.
		assertNotNull(answers.get(checkUpdate));
		tapRow(tabs, "清除数据缓存");
		confirm();
		assertNull(answers.get(checkUpdate));

		tapRow(tabs, "关注微信公众号");
		assertTrue(top(tabs) instanceof FollowUsFragment);
		top(tabs).dismiss();
		settle();
		tapRow(tabs, "关于我们");
		assertTrue(top(tabs) instanceof AboutFragment);
	}

	@Test
	public void logOutAsksFirstThenClearsTheUser() {
		loggedInAs(1, "xiaotao");
		// Password and cookie URL are set so that the logout can be seen to clear them.
		prefs().putRenderedPwd("secret");
		prefs().putCookieUrl("http://bbs.store.example/cookie");
		TabActivity tabs = openSettings();
		tapRow(tabs, "退出登录");
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		assertEquals("确定要退出当前账号吗？", text(windows.get(windows.size() - 1), R.id.desc));
		// The user is still logged in while the alert shows; only confirming clears it.
		assertEquals(1, prefs().getUserId());
		confirm();
		assertEquals(0, prefs().getUserId());
		assertEquals("", prefs().getUserName());
		assertEquals("", prefs().getRenderedPwd());
		assertEquals("", prefs().getCookieUrl());

		top(tabs).dismiss();
		settle();
		// Back on the profile page, the logged-out layout shows: background visible, login info
		// gone.
		assertEquals(View.VISIBLE, top(tabs).getView().findViewById(R.id.background).getVisibility());
		assertEquals(View.GONE, top(tabs).getView().findViewById(R.id.login_info).getVisibility());
	}

	@Test
	public void theUpgradeDownloadsTheServersUrlWithItsProgressShown() {
		TabActivity tabs = openSettings();
		tapRow(tabs, "检查更新");
		View update = top(tabs).getView().findViewById(R.id.update);
		tap(update);
		assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
		// The button stays disabled while the download runs.
		assertFalse(update.isEnabled());
		DownloadManager downloads = (DownloadManager) tabs.getSystemService(Context.DOWNLOAD_SERVICE);
		// The request is looked up by the download id the app saved in preferences.
		DownloadManager.Request request = shadowOf(downloads).getRequest(prefs().getDownloadId());
		assertEquals("http://m.store.example/download/xingfutao.apk", shadowOf(request).getUri().toString());
		// the system's download notification shows the progress while it runs
		assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE, shadowOf(request).getNotificationVisibility());

		// A completion broadcast carrying that id enables the update button again.
		tabs.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, prefs().getDownloadId()));
		settle();
		assertTrue(update.isEnabled());
	}

	@Test
	public void anUpgradeStartedAtOnceKeepsAndResumesItsBrokenDownload() throws IOException {
		// Built here instead of through tabs() so that the same activity can later be paused and
		// resumed.
		ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
		settle();
		TabActivity tabs = controller.get();
		// entering Settings learns of version 2 and where its APK is
		open(tabs, new SettingsFragment(), "");
		// an earlier download stopped after 2000 of 5000 bytes
		byte[] apk = ShopRoutes.apkBody();
		File file = new File(FileUtil.getExternalPath(tabs), "xingfutao.apk");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(apk, 0, 2000);
		}
		// Preferences record the full size and the 2000 bytes already on disk, matching the
		// partial file written above.
		prefs().setDownloadTotalSize(apk.length);
		prefs().setDownloadCompleteSize(2000);
		// Drops the activities started so far, so the null check below sees only what the upgrade
		// starts.
		shadowOf(tabs).clearNextStartedActivities();

		// the connection breaks after another 1000 bytes: no installer for a broken package
		server.getState().area(ShopRoutes.class).breakApkAfter(1000);
		AppUpgradeFragment page = new AppUpgradeFragment();
		Bundle args = new Bundle();
		// With update_immediately set, the page starts the download as it opens, without a tap on
		// its button.
		args.putBoolean("update_immediately", true);
		page.setArguments(args);
		open(tabs, page, "");
		View progress = page.getView().findViewById(R.id.progress);
		// The progress view turns INVISIBLE once the broken transfer ends, and no installer has
		// been started by then.
		TestServer.idleUntil(() -> progress.getVisibility() == View.INVISIBLE);
		assertNull(shadowOf(tabs).getNextStartedActivity());

		// back on the page the download goes on from the kept bytes and opens the installer
		controller.pause().resume();
		// Waits until some activity is started, then checks that it views the APK file.
		TestServer.idleUntil(() -> shadowOf(tabs).peekNextStartedActivity() != null);
		Intent install = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		// The file ends byte for byte equal to the server's full body.
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}
}
