/*
 * Checks what the forum tab and a banner forum page hand to Robolectric's WebView: the user agent,
 * the cookies in CookieManager and the URLs loaded. It also checks what the page's handlers and
 * title-bar buttons do. forumTab taps the footer tab and returns that tab's WebView. The tests
 * then call the handlers recorded on ShadowWebView directly, such as onPageFinished and the
 * download listener, to move the page along. Login state comes either from loggedInAs plus
 * preference values set by hand, or from the profile tab's login form answered by the server
 * started for the class.
 */
package com.pz.xingfutao;

import static com.pz.xingfutao.AppDriver.loggedInAs;
import static com.pz.xingfutao.AppDriver.tabs;
import static com.pz.xingfutao.AppDriver.tap;
import static com.pz.xingfutao.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.sub.WebviewItemForumFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.ui.tab.fragments.TabWebViewForumFragment;
import com.zh.dayifu.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web forum tab and one forum page. Robolectric's WebView loads nothing: what is checked is
 * what reaches it (URL, cookies, user agent) and what its handlers do when a page finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class WebForumJobsTest extends AppDriver {
	private static final String FORUM = "http://bbs.shopsite.example";
	/**
	 * Stored below as the cookie URL. The tab loads it first and loads FORUM only after it reports
	 * finished.
	 */
	private static final String LOGIN_JS = "http://bbs.shopsite.example/login_js.php?user_id=1&session=s1";

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	private static WebView forumTab(TabActivity tabs) {
		tap(tabs.findViewById(R.id.footer_menu_tab_forum));
		assertTrue(top(tabs) instanceof TabWebViewForumFragment);
		// Fails at the instanceof check if the footer tap did not bring the forum fragment to the
		// top.
		return (WebView) top(tabs).getView().findViewById(R.id.webview);
	}

	@Test
	public void forumTabLogsInFirstThenOpensTheForum() {
		// User id 1, a rendered password, the login URL and a fixed ANDROID_ID together feed the
		// cookie string and the first URL checked below.
		loggedInAs(1, "xiaotao");
		XFSharedPreference prefs = XFSharedPreference.getInstance(RuntimeEnvironment.getApplication());
		prefs.putRenderedPwd("e10adc");
		prefs.putCookieUrl(LOGIN_JS);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
		TabActivity tabs = tabs();
		WebView web = forumTab(tabs);

		assertEquals("shopsite.example", web.getSettings().getUserAgentString());
		// the plain-http forum gets no password: that cookie goes over https only
		assertEquals("ECS[user_id]=1; ECS[username]=xiaotao; DEVICE_ID=dev42",
				CookieManager.getInstance().getCookie(".shopsite.example"));
		// The password cookie is looked up on the https origin, where it is expected, while the
		// plain domain string above lacks it.
		assertTrue(CookieManager.getInstance().getCookie("https://shopsite.example").contains("ECS[password]=e10adc"));
		ShadowWebView shadow = shadowOf(web);
		assertEquals(LOGIN_JS, shadow.getLastLoadedUrl());
		// the login page has run: the forum follows
		shadow.getWebViewClient().onPageFinished(web, LOGIN_JS);
		assertEquals(FORUM, shadow.getLastLoadedUrl());

		// a link the WebView cannot show (a download) goes to the browser when there is no storage
		shadow.getDownloadListener().onDownloadStart(FORUM + "/app.apk", "shopsite.example", "", "application/vnd.android.package-archive", 10);
		Intent browser = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(FORUM + "/app.apk", browser.getDataString());
		// with storage the download manager fetches it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadow.getDownloadListener().onDownloadStart(FORUM + "/app.apk", "shopsite.example", "", "application/vnd.android.package-archive", 10);
		DownloadManager downloads = (DownloadManager) tabs.getSystemService(Context.DOWNLOAD_SERVICE);
		// One request means the first, unmounted call enqueued nothing.
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertEquals(FORUM + "/app.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggedOutForumKeepsOnlyTheDeviceCookieUntilALogin() {
		// A stale user-id cookie is planted so the test can check that opening the tab while
		// logged out removes it.
		CookieManager.getInstance().setCookie(".shopsite.example", "ECS[user_id]=9");
		TabActivity tabs = tabs();
		WebView web = forumTab(tabs);

		String cookies = CookieManager.getInstance().getCookie(".shopsite.example");
		assertTrue(cookies.startsWith("DEVICE_ID="));
		assertFalse(cookies.contains("ECS"));
		// Logged out, the tab skips the login URL and loads the forum root at once.
		assertEquals(FORUM, shadowOf(web).getLastLoadedUrl());

		// logged in on 我的, the forum opens again as that user
		tap(tabs.findViewById(R.id.footer_menu_tab_profile));
		tap(tabs.findViewById(R.id.click_to_login));
		View form = top(tabs).getView();
		((EditText) form.findViewById(R.id.account_input)).setText("xiaotao");
		((EditText) form.findViewById(R.id.password_input)).setText("123456");
		// Logging in through the form lets the server set the user and session values that the
		// forum URL then carries.
		tap(form.findViewById(R.id.log_in_button));
		web = forumTab(tabs);
		assertTrue(CookieManager.getInstance().getCookie(".shopsite.example").contains("ECS[user_id]=1"));
		// Only the prefix is checked, because the session part of the URL comes from the server's
		// login answer.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(FORUM + "/login_js.php?user_id=1&"));
	}

	@Test
	public void bannerPageGoesBackAndForwardAndCloses() {
		TabActivity tabs = tabs();
		// The square tab is on top when the tab activity opens.
		BaseTitleFragment square = top(tabs);
		ListView list = (ListView) square.getView().findViewById(R.id.list);
		// The banner sits in the first list row.
		tap(list.getChildAt(0).findViewById(R.id.bbs_banner));
		assertTrue(top(tabs) instanceof WebviewItemForumFragment);
		View page = top(tabs).getView();
		WebView web = (WebView) page.findViewById(R.id.itemforumwebView);
		ShadowWebView shadow = shadowOf(web);
		String banner = "http://bbs.store.example/bbs/portal.php?mod=topic&topicid=1";
		assertEquals(banner, shadow.getLastLoadedUrl());
		assertEquals("forum-shop.example", web.getSettings().getUserAgentString());
		assertTrue(CookieManager.getInstance().getCookie(".forum-shop.example").startsWith("DEVICE_ID="));

		// the page finishes, then the user follows a link on it
		WebViewClient client = shadow.getWebViewClient();
		// The WebView loads nothing, so the history entries are pushed by hand around each
		// onPageFinished call to match what a real load would leave.
		shadow.pushEntryToHistory(banner);
		client.onPageFinished(web, banner);
		shadow.pushEntryToHistory(banner);
		shadow.pushEntryToHistory(banner + "&page=2");
		client.onPageFinished(web, banner + "&page=2");

		tap(page.findViewById(R.id.up));
		// One press of up gives exactly one goBack, and afterwards no further back entry is
		// reported.
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(web.canGoBack());
		tap(page.findViewById(R.id.down));
		assertEquals(1, shadow.getGoForwardInvocations());
		tap(page.findViewById(R.id.close));
		// Close removes the forum page, so the fragment beneath is on top and has no forum
		// WebView.
		assertNotSame(WebviewItemForumFragment.class, top(tabs).getClass());
		assertNull(top(tabs).getView().findViewById(R.id.itemforumwebView));
	}
}
