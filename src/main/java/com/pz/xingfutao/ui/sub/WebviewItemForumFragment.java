/*
 * Shows one forum page in a WebView, with the user's session handed over through cookies and small
 * back, forward and close controls. onActivityCreated wires the views, turns on JavaScript, seeds
 * the forum domain's cookies from XFSharedPreference and installs the WebView callbacks.
 * onEnterAnimationEnd then reads the target URL. If a login URL is stored, that URL is loaded
 * first and detailUrl follows once it finishes. Otherwise the identity cookies are dropped and
 * detailUrl is loaded directly. pageFinishedCount, isLoad and the login check together decide when
 * history is cleared, so that back never returns to the login step.
 */
package com.pz.xingfutao.ui.sub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.utils.LoginUtil;
import com.pz.xingfutao.utils.SystemMeasurementUtil;
import com.zh.dayifu.R;

/**
 * 
 * 论坛item Webview 加载
 * 
 */
public class WebviewItemForumFragment extends BaseTitleFragment {

	/**
	 * webview
	 */
	private WebView webView;
	/**
	 * 进度条view
	 */
	private RelativeLayout loading;
	/**
	 * 点击关闭按钮
	 */
	private ImageView close;
	/**
	 * 前进 后退按钮
	 */
	private ImageView up, down;

	/**
	 * 加载的详细Url
	 */
	private String detailUrl;
	
	/**
	 * True only while the stored login URL is loading; onPageFinished then loads detailUrl and
	 * resets this flag, so the detail page is requested just once.
	 */
	private Boolean isLoad = false;
	
	/**
	 * 页面加载完成次数，用于区分登录和没登录的情况
	 */
	private int pageFinishedCount = 0;

	/**
	 * Stays null until onActivityCreated runs, which is why onEnterAnimationEnd checks it before
	 * clearing cookies.
	 */
	private CookieManager cookieManager;

	public WebviewItemForumFragment() {
	}

	/**
	 * The URL given here is replaced by the "url" argument when onEnterAnimationEnd runs.
	 */
	public WebviewItemForumFragment(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setContentView(R.layout.item_forum);
		setStatus(4);
		hideTitleBar();
		webView = (WebView) content.findViewById(R.id.itemforumwebView);
		close = (ImageView) content.findViewById(R.id.close);
		up = (ImageView) content.findViewById(R.id.up);
		down = (ImageView) content.findViewById(R.id.down);
		loading = (RelativeLayout) content.findViewById(R.id.loading);
		close.setClickable(true);
		up.setClickable(true);
		down.setClickable(true);
		close.setOnClickListener(onClickListener);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置UA
		webView.getSettings().setUserAgentString("forum-shop.example");
		// createInstance must run before the CookieSyncManager.getInstance().sync() calls below
		// and in onEnterAnimationEnd.
		CookieSyncManager.createInstance(this.getActivity());
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(".forum-shop.example", "ECS[user_id]="
				+ XFSharedPreference.getInstance(getActivity()).getUserId());
		cookieManager.setCookie(".forum-shop.example", "ECS[username]="
				+ XFSharedPreference.getInstance(getActivity()).getUserName());
		// the password only over https: the page logs in through the login page
		cookieManager.setCookie(".forum-shop.example", "ECS[password]="
				+ XFSharedPreference.getInstance(getActivity())
						.getRenderedPwd() + "; Secure");
		cookieManager.setCookie(".forum-shop.example", "DEVICE_ID="
				+ SystemMeasurementUtil.getDeviceId(getActivity()));
		cookieManager.setCookie(".forum-shop.example", "Domain=forum-shop.example");
		cookieManager.setCookie(".forum-shop.example", "Path=/");
		CookieSyncManager.getInstance().sync();

		// The up and down buttons get click listeners only once history has been cleared, so they
		// do nothing until the real target page is reached.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
				pageFinishedCount++;
				// With a login, the first finished page is the login URL and the second is the
				// detail page, so history is cleared at count 2. Without a login, only one page
				// loads, so it is cleared at count 1.
				if (!LoginUtil.checkLogin()) {
					if (pageFinishedCount == 1) {
						webView.clearHistory();
						up.setOnClickListener(onClickListener);
						down.setOnClickListener(onClickListener);
					}
				} else {
					if (pageFinishedCount == 2) {
						webView.clearHistory();
						up.setOnClickListener(onClickListener);
						down.setOnClickListener(onClickListener);
					}
				}
				// Chains the detail page after the login URL has finished, so the session cookies
				// it set are in place first.
				if (isLoad) {
					webView.loadUrl(detailUrl);
					isLoad = false;
				}
				if (webView.canGoBack()) {
					up.setBackgroundResource(R.drawable.selector_zuo);
				} else {
					up.setBackgroundResource(R.drawable.zuo1);
				}
				if (webView.canGoForward()) {
					down.setBackgroundResource(R.drawable.selector_you);
				} else {
					down.setBackgroundResource(R.drawable.you1);
				}
				// The same status is set again after every load, repeating the call made in
				// onActivityCreated.
				setStatus(4);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// Uses thresholds one lower than onPageFinished, so history is already cleared
				// while the target page's resources are still arriving.
				if (!LoginUtil.checkLogin()) {
					if (pageFinishedCount == 0) {
						webView.clearHistory();
						up.setOnClickListener(onClickListener);
						down.setOnClickListener(onClickListener);
					}
				} else {
					if (pageFinishedCount == 1) {
						webView.clearHistory();
						up.setOnClickListener(onClickListener);
						down.setOnClickListener(onClickListener);
					}
				}
				if (webView.canGoBack()) {
					up.setBackgroundResource(R.drawable.selector_zuo);
				} else {
					up.setBackgroundResource(R.drawable.zuo1);
				}
				if (webView.canGoForward()) {
					down.setBackgroundResource(R.drawable.selector_you);
				} else {
					down.setBackgroundResource(R.drawable.you1);
				}

			}

		});
		// Downloads are passed to whichever app handles ACTION_VIEW for the URL, instead of being
		// saved inside the WebView.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}

		});
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Handles only the key-down half. Returning true consumes back while web history
				// remains, and false lets the host close the fragment.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& webView.canGoBack()) {
						webView.goBack();
						return true;
					}
				}
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Hides the spinner once the page reaches 60 percent, before onPageFinished fires.
				if (newProgress >= 60) {
					loading.setVisibility(View.GONE);
				}
			}

		});

	}

	@Override
	protected void onEnterAnimationEnd() {

		new ArgExec("url") { // 解析参数的方式

			@Override
			protected void set(int index, Object value) {
				// The value handed to set is taken as the detail URL for the loads below.
				detailUrl = (String) value;

				String login_js = XFSharedPreference
						.getInstance(getActivity()).getCookieUrl();
				if (login_js != null && !login_js.equals("")) {
					webView.loadUrl(login_js);
					isLoad = true;
				} else {
					if (cookieManager != null) {
						// Removes the user id, name and password cookies seeded in
						// onActivityCreated and keeps only DEVICE_ID, so the page opens without
						// the stored identity.
						cookieManager.removeAllCookie();
						cookieManager.setCookie(".forum-shop.example",
								"DEVICE_ID="
										+ SystemMeasurementUtil
												.getDeviceId(getActivity()));
						CookieSyncManager.getInstance().sync();
					}
					// detailUrl stays null when the no-argument constructor was used and no URL
					// argument was parsed; in that case nothing is loaded.
					if (detailUrl != null) {
						webView.loadUrl(detailUrl);
					}
				}
			}
		};
	}

	/**
	 * 点击前进 后退 关闭按钮
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.close:
				dismiss();
				break;
			case R.id.up:
				// The canGoBack and canGoForward guards turn taps at either end of history into
				// no-ops.
				if (webView.canGoBack()) {
					webView.goBack();
				}
				break;
			case R.id.down:
				if (webView.canGoForward()) {
					webView.goForward();
				}
				break;
			}
		}
	};

}
