/*
 * Application object for the whole app, stored as a static instance so other code can reach it
 * through getInstance. On startup it reads the package's version, prepares EmotionGenerator, and
 * asks Remote, using the manifest channel, whether app recommendation should be shown; the answer
 * arrives later in a callback. It also starts PzPush, and each push payload is reduced to its
 * newest ImageMap and broadcast to PushReceiver. switchContext picks which of four splash activity
 * components is enabled and saves that choice in XFSharedPreference. Memory and storage figures
 * are worked out on first request and cached, with -1 meaning not yet worked out, and onLowMemory
 * empties the NetworkHandler caches.
 */
package com.pz.xingfutao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.teldario.GetRemote.Remote;
import com.teldario.push.PzPush;
import com.teldario.utils.LogUtils;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.ImageMap;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.receiver.PushReceiver;
import com.pz.xingfutao.utils.FileUtil;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.widget.emotion.EmotionGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application singleton; onCreate stores the instance, reads version info, asks Remote whether
 * app recommendation should be shown and starts the daily push check.
 */
public class XFApplication extends Application {

	/**
	 * switchContext expects exactly one of these flags: a combined value such as 3 has no entry in
	 * classMap.
	 */
	public static final int CONTEXT_REGULAR = 1;
	public static final int CONTEXT_SHOPPING = 2;
	public static final int CONTEXT_CAMERA = 4;
	public static final int CONTEXT_MUSIC = 8;

	/**
	 * Fully qualified component names given to ComponentName; enabling or disabling them decides
	 * which splash activity is active.
	 */
	private static final String CLASS_REGULAR = "com.pz.xingfutao.ui.RegularSplashActivity";
	private static final String CLASS_SHOPPING = "com.pz.xingfutao.ui.ShoppingSplashActivity";
	private static final String CLASS_CAMERA = "com.pz.xingfutao.ui.CameraSplashActivity";
	private static final String CLASS_MUSIC = "com.pz.xingfutao.ui.MusicSplashActivity";
	private static final String CLASS_PATH = "com.pz.xingfutao.ui";

	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static XFApplication instance;
	private static final SparseArray<String> classMap = new SparseArray<String>();

	private String packageName;

	private Activity currentActivity;
	private int appVersionCode;
	private String appVersionName;
	/**
	 * -1 marks a value not yet worked out; the getters fill these in on their first call and then
	 * return the cached value.
	 */
	private int totalMemory = -1;
	private long runtimeMemory = -1;
	private long availableSpace = -1;
	/**
	 * Written only from the Remote callback, so it reads false until a non-null response arrives.
	 */
	private boolean shouldInvokeAppRecommend;

	static {
		// The single lookup table switchContext uses to turn a context flag into a component class
		// name.
		classMap.put(CONTEXT_REGULAR, CLASS_REGULAR);
		classMap.put(CONTEXT_SHOPPING, CLASS_SHOPPING);
		classMap.put(CONTEXT_CAMERA, CLASS_CAMERA);
		classMap.put(CONTEXT_MUSIC, CLASS_MUSIC);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		packageName = getPackageName();
		try {
			// Both values come from this package's own PackageInfo; if the lookup fails they stay
			// 0 and null.
			appVersionCode = getPackageManager().getPackageInfo(packageName, 0).versionCode;
			appVersionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		EmotionGenerator.getInstance(this);

		// Set to false before the Remote call, so shouldInvokeAppRecommend returns false until the
		// callback replaces it.
		shouldInvokeAppRecommend = false;

		LogUtils.getInstance().setShowLog(true);

		Remote.getMarket(getChannel(), new Remote.RemoteListener() {

			@Override
			public void onRemoteDone(String response, boolean isShow) {
				// A null response leaves the flag unchanged, so recommendation stays off.
				if (response != null) {
					PLog.d("repsonse", response);
					PLog.d("souldInvoke", String.valueOf(isShow));
					XFApplication.this.shouldInvokeAppRecommend = isShow;
				}
			}

		});

		// The daily push check (PzPushService); the newest push is an ImageMap that PushReceiver
		// posts as a notification.
		List<NameValuePair> pushParams = new ArrayList<NameValuePair>();
		pushParams.add(new BasicNameValuePair(PzPush.PUSH_PARAM_PACKAGE, PzPush.PUSH_PARAM_PACKAGE_XFT));
		PzPush.getInstance().startPush(this, new PzPush.PushListener() {

			@Override
			public void onStartService() {
			}

			@Override
			public void onCreateService() {
			}

			@Override
			public void onDestroyService() {
			}

			@Override
			public void onHandlePush() {
			}

			@Override
			public void onGetPush(String data) {
				try {
					ImageMap[] maps = new Gson().fromJson(new JSONObject(data).getString(PzPush.PUSH_DATA), ImageMap[].class);
					// PushReceiver keeps one timestamp and one notification: only the newest push
					ImageMap newest = null;
					for (ImageMap map : maps) {
						// Strictly greater, so when timestamps tie the earlier array entry is
						// kept: with timestamps 5, 9, 9, the first 9 is chosen.
						if (newest == null || map.getTimestamp() > newest.getTimestamp()) {
							newest = map;
						}
					}
					// An empty array leaves newest null, so nothing is broadcast.
					if (newest != null) {
						// setPackage limits delivery to receivers inside this app.
						Intent intent = new Intent(PushReceiver.PUSH_ACTION).setPackage(packageName);
						intent.putExtra("PUSH_TYPE", "PUSH");
						intent.putExtra("IMAGE_MAP", newest);
						sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, pushParams);
	}

	private int titleHeight;

	/**
	 * A height of 0 is ignored, so the last non-zero value is kept and getTitleHeight returns 0
	 * until one is registered.
	 */
	public void registerTitleHeight(int height) {
		if (height != 0) {
			titleHeight = height;
		}
	}

	public int getTitleHeight() {
		return titleHeight;
	}

	public boolean shouldInvokeAppRecommend() {
		return shouldInvokeAppRecommend;
	}

	public static XFApplication getInstance() {
		return instance;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void switchContext(int context) {
		// The new component is enabled before any other is disabled, so at no point are all four
		// splash components disabled.
		getPackageManager().setComponentEnabledSetting(new ComponentName(packageName, classMap.get(context)),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		// A stored context of -1 means none was ever chosen, and one equal to the new context has
		// nothing to switch from: then every other splash component is disabled instead of just
		// the previous one.
		if (XFSharedPreference.getInstance(this).getCurrentContext() != -1
				&& XFSharedPreference.getInstance(this).getCurrentContext() != context) {
			getPackageManager().setComponentEnabledSetting(
					new ComponentName(packageName, classMap.get(XFSharedPreference.getInstance(this)
							.getCurrentContext())), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		} else {
			// Example: switching to CONTEXT_SHOPPING (2) with nothing stored disables the
			// components for 1, 4 and 8.
			for (int i = 0; i < classMap.size(); i++) {
				if (classMap.keyAt(i) != context) {
					getPackageManager().setComponentEnabledSetting(
							new ComponentName(packageName, classMap.get(classMap.keyAt(i))),
							PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
				}
			}
		}
		// Saving the new context lets the next switch disable only this component rather than loop
		// over all of them.
		XFSharedPreference.getInstance(this).setCurrentContext(context);
	}

	public int getAppVersionCode() {
		return appVersionCode;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	/**
	 * Returns the manifest meta-data value as a string; String.valueOf turns a missing key into
	 * "null", and a failed package lookup returns null.
	 */
	public String getChannel() {
		String rel = null;
		ApplicationInfo appInfo;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null)
				rel = String.valueOf(appInfo.metaData.get("UMENG_CHANNEL"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return rel;
	}

	/**
	 * Memory class from ActivityManager, in megabytes, read once and then cached.
	 */
	public int getTotalMemoryAvailable() {
		if (totalMemory == -1) {
			ActivityManager am = ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE));
			totalMemory = am.getMemoryClass();
		}
		PLog.d("total", "memory:" + totalMemory);
		return totalMemory;
	}

	public long getRuntimeMemory() {
		if (runtimeMemory == -1)
			runtimeMemory = Runtime.getRuntime().maxMemory();
		PLog.d("runtime_memory", (runtimeMemory / 1024 / 1024) + "MB");
		return runtimeMemory;
	}

	public long getFreeMemory() {
		// Not cached like the other figures, because free heap changes from one call to the next.
		long freeMemory = Runtime.getRuntime().freeMemory();
		PLog.d("free_memory", (freeMemory / 1024 / 1024) + "MB");
		return freeMemory;
	}

	public int getMemoryAvailable() {
		return -1;
	}

	@SuppressLint("NewApi")
	public long getAvailableSpace() {
		if (availableSpace == -1) {
			// Measures the filesystem that holds the "volley" directory under the app's external
			// path.
			File path = new File(FileUtil.getExternalPath(this), "volley");
			StatFs stat = new StatFs(path.getPath());
			long blockSize = 0, availableBlocks = 0;

			// The long getters exist from API 18 (JELLY_BEAN_MR2); older versions only have the
			// int getters.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = stat.getBlockSizeLong();
				availableBlocks = stat.getAvailableBlocksLong();
			} else {
				blockSize = stat.getBlockSize();
				availableBlocks = stat.getAvailableBlocks();
			}

			// Result in megabytes, e.g. 4096-byte blocks × 262144 free blocks = 1073741824 bytes /
			// 1048576 = 1024. It is worked out once, so later changes in free space do not show.
			availableSpace = blockSize * availableBlocks / 1048576;
		}
		return availableSpace;
	}

	@Override
	public void onLowMemory() {
		PLog.d("low", "memory");
		// Clears both NetworkHandler caches before asking for garbage collection, to release
		// memory when the system is short.
		NetworkHandler.getInstance(this).wipeImageCache(false);
		NetworkHandler.getInstance(this).wipeJsonCache();
		System.gc();
	}

	/**
	 * 判断是否从数据库或缓存中获数据
	 */
	public static boolean isCacheAll = false;
	public static boolean isCacheSearchKey = false;
	public static boolean isCacheItemList = false;
	public static boolean isCacheUrlList = false;
	public static boolean isCacheNew = false;
}
