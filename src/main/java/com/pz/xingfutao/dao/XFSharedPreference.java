package com.pz.xingfutao.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.pz.xingfutao.XFApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Everything the app keeps between runs, in the one preferences file "xingfutao": the logged in
 * user, the update and download state, the shipping address, the disguise context and a few
 * flags. Writes are applied in the background, so callers on any thread may use the setters.
 */
public class XFSharedPreference {

	/**
	 * Changing the file name or any key string below loses whatever was saved under the old name.
	 */
	private static final String PREF_NAME = "xingfutao";

	// user
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_RENDERED_PWD = "rendered_pwd";
	private static final String KEY_SESSION = "session";
	private static final String KEY_COOKIE_URL = "cookie_url";
	private static final String KEY_AVATAR = "avatar";
	private static final String KEY_LEVEL = "level";
	private static final String KEY_TITLE = "title";
	private static final String KEY_CREDITS = "credits";
	private static final String KEY_NEXT_GAP = "next_gap";
	private static final String KEY_NEXT_LEVEL = "next_level";
	private static final String KEY_NEXT_TITLE = "next_title";
	// disguise, privacy
	private static final String KEY_CURRENT_CONTEXT = "current_context";
	private static final String KEY_GESTURE_PROTECT = "gesture_protect";
	private static final String KEY_HIDDEN_ICO = "hidden_ico";
	private static final String KEY_FIRST_VISIT = "first_visit";
	// update, download
	private static final String KEY_NEW_VERSION = "new_version";
	private static final String KEY_NEW_VERSION_NAME = "new_version_name";
	private static final String KEY_NEW_VERSION_DESC = "new_version_desc";
	private static final String KEY_NEW_VERSION_URL = "new_version_url";
	private static final String KEY_NEW_VERSION_CODE = "new_version_code";
	private static final String KEY_ALERT_DIALOG = "alert_dialog";
	private static final String KEY_LAST_CHECK_TIME = "last_check_time";
	private static final String KEY_IS_DOWN = "is_down";
	private static final String KEY_DOWNLOAD_ID = "download_id";
	private static final String KEY_DOWNLOAD_TOTAL_SIZE = "download_total_size";
	private static final String KEY_DOWNLOAD_COMPLETE_SIZE = "download_complete_size";
	// push
	private static final String KEY_PUSH_TIMESTAMP = "push_timestamp";
	// search history
	private static final String KEY_SEARCH_LIST = "search_list";
	// shipping address
	private static final String KEY_ADDRESS = "address";
	private static final String KEY_CONSIGNEE = "consignee";
	private static final String KEY_PHONE_NUMBER = "phone_number";
	private static final String KEY_SHENG_ID = "sheng_id";
	private static final String KEY_SHI_ID = "shi_id";
	private static final String KEY_QU_ID = "qu_id";
	// orders
	private static final String KEY_ALI_SALE = "ali_sale";
	private static final String KEY_ORDER_CANCEL = "order_cancel";

	/**
	 * This is assigned only inside the synchronized getInstance, so the process holds one
	 * instance.
	 */
	private static XFSharedPreference instance;
	/**
	 * It is set once in the constructor and used by every getter and setter.
	 */
	private SharedPreferences sp;

	/**
	 * The context only locates the preferences file; the application context is kept. A null
	 * context (a fragment already detached) falls back to the application.
	 */
	public static synchronized XFSharedPreference getInstance(Context context) {
		// Only the first call's context counts. Later calls get the same instance whatever they
		// pass.
		if (instance == null) {
			Context appContext = context != null ? context.getApplicationContext() : XFApplication.getInstance();
			instance = new XFSharedPreference(appContext);
		}
		return instance;
	}

	private XFSharedPreference(Context context) {
		sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A null value removes the key, so the getter returns its default again; getLevel, for
	 * example, gives "" once more. Each put is its own commit, so two puts are not one atomic
	 * change.
	 */
	private void putString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	private void putInt(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	private void putLong(String key, long value) {
		sp.edit().putLong(key, value).apply();
	}

	private void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	// ---------------- user ----------------

	/**
	 * 0 means nobody is logged in.
	 */
	public int getUserId() {
		return sp.getInt(KEY_USER_ID, 0);
	}

	public void putUserId(int userId) {
		putInt(KEY_USER_ID, userId);
	}

	public String getUserName() {
		return sp.getString(KEY_USER_NAME, null);
	}

	public void putUserName(String userName) {
		putString(KEY_USER_NAME, userName);
	}

	/**
	 * The password as the shop site's ECS[password] cookie wants it.
	 */
	public String getRenderedPwd() {
		return sp.getString(KEY_RENDERED_PWD, null);
	}

	public void putRenderedPwd(String renderedPwd) {
		putString(KEY_RENDERED_PWD, renderedPwd);
	}

	public void putSession(String session) {
		putString(KEY_SESSION, session);
	}

	/**
	 * Url that logs the web views in; null or "" when there is none.
	 */
	public String getCookieUrl() {
		return sp.getString(KEY_COOKIE_URL, null);
	}

	public void putCookieUrl(String cookieUrl) {
		putString(KEY_COOKIE_URL, cookieUrl);
	}

	public String getAvatar() {
		return sp.getString(KEY_AVATAR, null);
	}

	public void putAvatar(String avatar) {
		putString(KEY_AVATAR, avatar);
	}

	public String getLevel() {
		// This defaults to "" so it can be shown directly, whereas the user name defaults to null.
		return sp.getString(KEY_LEVEL, "");
	}

	public void putLevel(String level) {
		putString(KEY_LEVEL, level);
	}

	public String getTitle() {
		return sp.getString(KEY_TITLE, "");
	}

	public void putTitle(String title) {
		putString(KEY_TITLE, title);
	}

	/**
	 * Forum points as a number in text; callers parse it, so the default is "0".
	 */
	public String getCredits() {
		return sp.getString(KEY_CREDITS, "0");
	}

	public void putCredits(String credits) {
		putString(KEY_CREDITS, credits);
	}

	/**
	 * Points still needed for the next level.
	 */
	public String getNext_gap() {
		return sp.getString(KEY_NEXT_GAP, "");
	}

	public void putNext_gap(String nextGap) {
		putString(KEY_NEXT_GAP, nextGap);
	}

	public String getNext_level() {
		return sp.getString(KEY_NEXT_LEVEL, "");
	}

	public void putNext_level(String nextLevel) {
		putString(KEY_NEXT_LEVEL, nextLevel);
	}

	public String getNext_title() {
		return sp.getString(KEY_NEXT_TITLE, "");
	}

	public void putNext_title(String nextTitle) {
		putString(KEY_NEXT_TITLE, nextTitle);
	}

	// ---------------- disguise, privacy, first visit ----------------

	/**
	 * One of XFApplication.CONTEXT_*; the regular one, the manifest's enabled launcher entry, until
	 * another is chosen.
	 */
	public int getCurrentContext() {
		return sp.getInt(KEY_CURRENT_CONTEXT, XFApplication.CONTEXT_REGULAR);
	}

	public void setCurrentContext(int currentContext) {
		putInt(KEY_CURRENT_CONTEXT, currentContext);
	}

	public boolean isGestureProtected() {
		return sp.getBoolean(KEY_GESTURE_PROTECT, false);
	}

	public void setGestureProtected(boolean gestureProtect) {
		putBoolean(KEY_GESTURE_PROTECT, gestureProtect);
	}

	public void putHiddenIco(boolean hiddenIco) {
		putBoolean(KEY_HIDDEN_ICO, hiddenIco);
	}

	/**
	 * True until the guide pages have been gone through once.
	 */
	public boolean isFirstVisit() {
		return sp.getBoolean(KEY_FIRST_VISIT, true);
	}

	/**
	 * This also changes isFirstVisitStore and isFirstVisitProfile, because they read the same key.
	 */
	public void setFirstVisit(boolean firstVisit) {
		putBoolean(KEY_FIRST_VISIT, firstVisit);
	}

	/**
	 * Same stored flag as isFirstVisit.
	 */
	public boolean isFirstVisitStore() {
		return isFirstVisit();
	}

	/**
	 * Same stored flag as isFirstVisit.
	 */
	public boolean isFirstVisitProfile() {
		return isFirstVisit();
	}

	// ---------------- update, download ----------------

	public boolean isNewVersionAvailable() {
		return sp.getBoolean(KEY_NEW_VERSION, false);
	}

	public void setNewVersion(boolean newVersion) {
		putBoolean(KEY_NEW_VERSION, newVersion);
	}

	public String getNewVersionName() {
		return sp.getString(KEY_NEW_VERSION_NAME, "");
	}

	public void setNewVersionName(String name) {
		putString(KEY_NEW_VERSION_NAME, name);
	}

	/**
	 * Release notes; never null, callers edit the text.
	 */
	public String getNewVersionDesc() {
		return sp.getString(KEY_NEW_VERSION_DESC, "");
	}

	public void setNewVersionDesc(String desc) {
		putString(KEY_NEW_VERSION_DESC, desc);
	}

	/**
	 * Where the new apk is downloaded from.
	 */
	public String getNewVersionUrl() {
		return sp.getString(KEY_NEW_VERSION_URL, null);
	}

	public void setNewVersionUrl(String url) {
		putString(KEY_NEW_VERSION_URL, url);
	}

	public int getNewVersionCode() {
		// The value is 0 until a version code is saved, which is below any real Android version
		// code.
		return sp.getInt(KEY_NEW_VERSION_CODE, 0);
	}

	public void setNewVersionCode(int code) {
		putInt(KEY_NEW_VERSION_CODE, code);
	}

	/**
	 * 0 until the update dialog has been shown.
	 */
	public int getAlertDialog() {
		return sp.getInt(KEY_ALERT_DIALOG, 0);
	}

	public void putAlertDialog(int alertDialog) {
		putInt(KEY_ALERT_DIALOG, alertDialog);
	}

	/**
	 * Time of the last update check in milliseconds; 0 when never checked.
	 */
	public long getLastCheckTime() {
		return sp.getLong(KEY_LAST_CHECK_TIME, 0);
	}

	public void putLastCheckTime(long lastCheckTime) {
		putLong(KEY_LAST_CHECK_TIME, lastCheckTime);
	}

	/**
	 * True while an apk download is running.
	 */
	public boolean getIsDown() {
		// The flag is stored, so it stays true after the process dies mid-download until something
		// resets it.
		return sp.getBoolean(KEY_IS_DOWN, false);
	}

	public void putIsDown(boolean isDown) {
		putBoolean(KEY_IS_DOWN, isDown);
	}

	/**
	 * The DownloadManager id of the apk download; 0 when none, so it never equals the -1 of an
	 * intent without an id.
	 */
	public long getDownloadId() {
		return sp.getLong(KEY_DOWNLOAD_ID, 0);
	}

	public void putDownloadId(long downloadId) {
		putLong(KEY_DOWNLOAD_ID, downloadId);
	}

	/**
	 * Size of the apk being downloaded in bytes; 0 when unknown.
	 */
	public long getDownloadTotalSize() {
		return sp.getLong(KEY_DOWNLOAD_TOTAL_SIZE, 0);
	}

	public void setDownloadTotalSize(long size) {
		putLong(KEY_DOWNLOAD_TOTAL_SIZE, size);
	}

	/**
	 * Bytes of the apk already downloaded, for resuming; 0 when none.
	 */
	public long getDownloadCompleteSize() {
		return sp.getLong(KEY_DOWNLOAD_COMPLETE_SIZE, 0);
	}

	public void setDownloadCompleteSize(long size) {
		putLong(KEY_DOWNLOAD_COMPLETE_SIZE, size);
	}

	// ---------------- push ----------------

	/**
	 * Timestamp of the last push shown; 0 when none.
	 */
	public long getPushTimestamp() {
		return sp.getLong(KEY_PUSH_TIMESTAMP, 0);
	}

	public void setPushTimestamp(long timestamp) {
		putLong(KEY_PUSH_TIMESTAMP, timestamp);
	}

	// ---------------- search history ----------------

	/**
	 * The search keys used so far, as a new set the caller may change and put back; null before
	 * the first search.
	 */
	public Set<String> getSearchList() {
		Set<String> list = sp.getStringSet(KEY_SEARCH_LIST, null);
		// The copy is needed because the set from getStringSet must not be modified. Changes go
		// back through putSearchList.
		return list == null ? null : new HashSet<String>(list);
	}

	public void putSearchList(Set<String> list) {
		// Passing null removes the list, so getSearchList returns null again.
		sp.edit().putStringSet(KEY_SEARCH_LIST, list).apply();
	}

	// ---------------- shipping address ----------------

	public String getAddress() {
		return sp.getString(KEY_ADDRESS, null);
	}

	public void setAddress(String address) {
		putString(KEY_ADDRESS, address);
	}

	public String getConsignee() {
		return sp.getString(KEY_CONSIGNEE, null);
	}

	public void putConsignee(String consignee) {
		putString(KEY_CONSIGNEE, consignee);
	}

	public String getPhoneNumber() {
		return sp.getString(KEY_PHONE_NUMBER, null);
	}

	public void putPhoneNumber(String phoneNumber) {
		putString(KEY_PHONE_NUMBER, phoneNumber);
	}

	/**
	 * Province region id; 0 when none.
	 */
	public int getShengId() {
		return sp.getInt(KEY_SHENG_ID, 0);
	}

	public void putShengId(int id) {
		putInt(KEY_SHENG_ID, id);
	}

	/**
	 * City region id; 0 when none.
	 */
	public int getShiId() {
		return sp.getInt(KEY_SHI_ID, 0);
	}

	public void putShiId(int id) {
		putInt(KEY_SHI_ID, id);
	}

	/**
	 * District region id; 0 when none or when the city has no districts.
	 */
	public int getQuId() {
		return sp.getInt(KEY_QU_ID, 0);
	}

	public void putQuId(int id) {
		putInt(KEY_QU_ID, id);
	}

	// ---------------- orders ----------------

	/**
	 * Alipay discount in yuan; 0 when none.
	 */
	public int getAliSale() {
		return sp.getInt(KEY_ALI_SALE, 0);
	}

	public void putAliSale(int aliSale) {
		putInt(KEY_ALI_SALE, aliSale);
	}

	public void putOrderCancel(boolean orderCancel) {
		putBoolean(KEY_ORDER_CANCEL, orderCancel);
	}
}
