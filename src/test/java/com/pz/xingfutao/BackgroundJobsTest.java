/*
 * Tests the jobs that run off-screen against a StubServer started once for the class. These are
 * the daily push alarm and PzPushService's check, the market flag that puts recommended apps in
 * Settings, the daily upgrade alarm that resumes an APK download, the DownloadManager completion
 * broadcast, and the answer to a WeChat share. restart clears PzPush's singleton and reruns the
 * application's onCreate to act like a new process. Alarms, notifications and started activities
 * are read through Robolectric shadows. The main looper is idled so delayed work and server
 * answers arrive before the asserts.
 */
package com.pz.xingfutao;

import static com.pz.xingfutao.AppDriver.open;
import static com.pz.xingfutao.AppDriver.settle;
import static com.pz.xingfutao.AppDriver.start;
import static com.pz.xingfutao.AppDriver.tabs;
import static com.pz.xingfutao.AppDriver.tap;
import static com.pz.xingfutao.AppDriver.top;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.services.XFService;
import com.pz.xingfutao.ui.sub.AppUpgradeFragment;
import com.pz.xingfutao.ui.sub.BonusDetailFragment;
import com.pz.xingfutao.ui.sub.SettingsFragment;
import com.pz.xingfutao.ui.sub.WebviewItemForumFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.FileUtil;
import com.teldario.push.PzPush;
import com.teldario.service.PzPushService;
import com.zh.dayifu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.InfraRoutes;
import stubserver.ShopRoutes;
import stubserver.StubServer;

/** What runs without a screen: pushes, the market query, the upgrade download, WeChat's answer. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends AppDriver {
	private static final String APK_TYPE = "application/vnd.android.package-archive";
	/**
	 * Shared by every test; the market test sets its flag back at the end so later tests see the
	 * default.
	 */
	private static StubServer server;

	@BeforeClass
	public static void server() {
		server = TestServer.start();
	}

	@Before
	public void fresh() {
		AppDriver.freshPreferences();
	}

	private static XFApplication app() {
		return (XFApplication) RuntimeEnvironment.getApplication();
	}

	private static XFSharedPreference prefs() {
		return XFSharedPreference.getInstance(app());
	}

	/** The process starts again; PzPush keeps its listener for the life of the process. */
	private static void restart() throws ReflectiveOperationException {
		// Nulling the static makes onCreate below build a new PzPush, as a new process would,
		// instead of keeping the old listener.
		java.lang.reflect.Field instance = PzPush.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The tests expect a daily push alarm to be scheduled after this start-up.
		app().onCreate();
		settle();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** the alarm goes off: PzPushService asks the push server after its 5-25 s delay */
	private static void pushCheck(Intent alarmIntent) {
		// Starts the service with the alarm's own intent. Idling 25 seconds covers the longest
		// delay before the service asks the server.
		Robolectric.buildService(PzPushService.class, alarmIntent).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		settle();
	}

	private static List<String> settingsRows(TabActivity tabs) {
		ListView list = (ListView) top(tabs).getView().findViewById(R.id.list);
		List<String> titles = new ArrayList<String>();
		// Titles come from the adapter, not from child views, so rows scrolled off screen are
		// counted too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((com.pz.xingfutao.entities.SettingsMap) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	@Test
	public void anEveningPushIsNotifiedOnceAndOpensItsPage() throws Exception {
		restart();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// The push check is expected to repeat once a day.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		Intent check = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(PzPushService.class.getName(), check.getComponent().getClassName());

		// the day's answer holds a morning and an evening push: the newest is shown
		pushCheck(check);
		// The test expects the push under notification id 2.
		Notification notification = shadowOf(notifications()).getNotification(2);
		assertEquals("幸福桃", shadowOf(notification).getContentTitle());
		assertEquals("今晚限时抢购开始啦，快来看看吧", shadowOf(notification).getContentText());
		// tapping it opens the tabs with the pushed page on top
		TabActivity tabs = (TabActivity) start(shadowOf(notification.contentIntent).getSavedIntent());
		assertTrue(top(tabs) instanceof WebviewItemForumFragment);
		assertEquals("http://m.store.example/", top(tabs).getArguments().getString("url"));

		// the next check finds the same push: it is not shown again
		notifications().cancelAll();
		pushCheck(check);
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void aCheckOnAnotherDayAsksForThatDaysPushes() throws Exception {
		// the first check falls on another day than the server's pushes: the phone's zone puts it there
		String day = InfraRoutes.day(0);
		TimeZone zone = TimeZone.getDefault();
		try {
			// Tries the zones at both ends of the range until the current day no longer matches
			// the pushes' day. GMT-12 and GMT+14 are 26 hours apart and never share a date, so at
			// least one of them differs from day.
			for (String other : new String[] { "GMT-12:00", "GMT+14:00" }) {
				TimeZone.setDefault(TimeZone.getTimeZone(other));
				if (!day.equals(InfraRoutes.day(0))) {
					break;
				}
			}
			restart();
			Intent check = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
			pushCheck(check);
			// No notification appears, because the check asked for its own day, which has no
			// pushes.
			assertEquals(0, shadowOf(notifications()).size());
			// the next check, in the same process, is on the pushes' day
			TimeZone.setDefault(zone);
			pushCheck(check);
			assertEquals("今晚限时抢购开始啦，快来看看吧", shadowOf(shadowOf(notifications()).getNotification(2)).getContentText());
		} finally {
			// finally restores the zone even when an assert fails, so later tests run in the
			// default zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void settingsShowsRecommendedAppsOnlyWhenTheMarketSaysShow() throws Exception {
		// Waits for the start-up market query to report that recommendations should show.
		TestServer.idleUntil(app()::shouldInvokeAppRecommend);
		TabActivity tabs = tabs();
		open(tabs, new SettingsFragment(), "");
		assertTrue(settingsRows(tabs).contains("精品应用推荐"));

		// With the flag at 0 for this app, restart runs the market query again.
		server.getState().area(InfraRoutes.class).setMarketShow("xingfutao", 0);
		restart();
		// Leaves the old Settings page and opens a new one, so its rows are built from the new
		// flag.
		tabs.onBackPressed();
		open(tabs, new SettingsFragment(), "");
		assertFalse(settingsRows(tabs).contains("精品应用推荐"));
		server.getState().area(InfraRoutes.class).setMarketShow("xingfutao", 1);
	}

	@Test
	public void theDailyUpgradeAlarmResumesTheDownloadAndOpensTheInstaller() throws IOException {
		TabActivity tabs = tabs();
		// entering Settings learns of version 2 and where its APK is
		open(tabs, new SettingsFragment(), "");
		// Opening Settings starts XFService, and building it by hand runs its onCreate, which the
		// test relies on to schedule the alarms.
		Intent service = shadowOf(tabs).getNextStartedService();
		assertEquals(XFService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(XFService.class, service).create();
		ShadowAlarmManager.ScheduledAlarm daily = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			// The daily upgrade alarm is taken to be the one whose operation is a broadcast; if
			// there are several, the loop keeps the last.
			if (shadowOf(alarm.operation).isBroadcastIntent()) {
				daily = alarm;
			}
		}
		assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);

		// an earlier download stopped after 2000 of 5000 bytes
		byte[] apk = ShopRoutes.apkBody();
		// Writes a partial file where the app keeps its download, and stores the sizes the app
		// resumes from.
		File file = new File(FileUtil.getExternalPath(app()), "dayifu.apk");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(apk, 0, 2000);
		}
		prefs().setDownloadTotalSize(apk.length);
		prefs().setDownloadCompleteSize(2000);

		// the connection breaks after another 1000 bytes: no installer for a broken package
		server.getState().area(ShopRoutes.class).breakApkAfter(1000);
		alarms().fireAlarm(daily);
		TestServer.idleUntil(() -> file.length() == 3000 && shadowOf(notifications()).size() == 0);
		settle();
		// A started activity here would be an installer opened on a broken package.
		assertNull(shadowOf(app()).getNextStartedActivity());

		// the next day's alarm goes on from the stored offset
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (alarm.operation == daily.operation) {
				daily = alarm;
			}
		}
		alarms().fireAlarm(daily);
		// Waits until an activity start is recorded. It must be a VIEW of the APK file, whose
		// bytes then match the whole body.
		TestServer.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK_TYPE, install.getType());
		assertEquals(Uri.fromFile(file), install.getData());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void aFinishedDownloadOpensTheInstallerOnlyForTheStoredId() {
		// the phone's package installer
		ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(installer);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(installer,
				newFilter(Intent.ACTION_VIEW, APK_TYPE));

		TabActivity tabs = tabs();
		SettingsFragment settings = open(tabs, new SettingsFragment(), "");
		ListView list = (ListView) settings.getView().findViewById(R.id.list);
		// Row 0 opens AppUpgradeFragment, and its update button enqueues a download whose id the
		// app stores in preferences.
		list.performItemClick(list.getChildAt(0), 0, 0);
		settle();
		assertTrue(top(tabs) instanceof AppUpgradeFragment);
		tap(top(tabs).getView().findViewById(R.id.update));
		long id = prefs().getDownloadId();
		DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		// Marks that download successful, so a query for it reports a finished file.
		shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

		// A completion broadcast for another id must start nothing.
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
		settle();
		assertNull(shadowOf(app()).getNextStartedActivity());
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		settle();
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK_TYPE, install.getType());
		// The installer receives the DownloadManager's URI for that id.
		assertEquals(downloads.getUriForDownloadedFile(id), install.getData());
	}

	/**
	 * Wraps the checked MalformedMimeTypeException so the helper can be used inline.
	 */
	private static IntentFilter newFilter(String action, String type) {
		try {
			return new IntentFilter(action, type);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void weChatsAnswerToAShareIsShown() {
		TabActivity tabs = tabs();
		BonusDetailFragment bonus = new BonusDetailFragment();
		Bundle args = new Bundle();
		args.putInt("money", 5);
		bonus.setArguments(args);
		open(tabs, bonus, "");
		tap(bonus.getView().findViewById(R.id.bonus_detail_sharebutton));
		// The toast text is the only sign of the share answer that this test checks.
		assertEquals("已分享", ShadowToast.getTextOfLatestToast());
	}
}
