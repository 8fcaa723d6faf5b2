/*
 * Hosts a WebView that shows either a remote page or an HTML string passed in as arguments. The
 * loading status switches as each page starts and finishes, and downloads go to an external app.
 * The back button first walks the WebView history and only then leaves. Arguments are read only
 * once the enter animation ends.
 */
package com.pz.xingfutao.ui.sub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pz.xingfutao.ui.api.KeyboardInvokeAdjustable;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.zh.dayifu.R;

/**
 * 描述:WebView容器
 */
public class WebViewFragment extends BaseBackButtonFragment implements 
		KeyboardInvokeAdjustable{
	private WebView webView;
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		setContentView(R.layout.fragment_webview);
		webView = (WebView)content.findViewById(R.id.webview);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				setStatus(2);
			}
			public void onPageFinished(WebView view, String url) {
				setStatus(4);
			}
			
		});
		// Downloads are not handled in the page; the URL goes to whatever activity handles
		// ACTION_VIEW for it.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Intent i=new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
	}
	protected void onEnterAnimationEnd() {
		new BaseTitleFragment.ArgExec(this, "ua", "url",
				"title", "content") {
			public void set(int index, Object value) {
				// Case numbers follow the key order above: 1 url, 2 title, 3 content, so "ua" at
				// position 0 matches no case.
				switch (index) {
				case 1:
					//link
					webView.loadUrl((String) value);
					break;
				case 2:
					//title
					getTitleView().setText( (String) value);
					break;
				case 3:
					//content
					webView.getSettings().setAllowFileAccess(true);
					// Zoom controls, turned off at setup, are turned back on only for inline HTML
					// content.
					webView.getSettings().setBuiltInZoomControls(true);
					webView.loadDataWithBaseURL(null,(String) value, "text/html", "utf-8", null);
					break;
				}

			}
		};
	}
	
	protected boolean isContentEmpty() {
		// This always reports content as present.
		return false;
	}
	protected String getTitleUpperText() {
		return getString(R.string.loading);
	}
	
	public boolean shouldInterceptBackButton() {
		// The back press is intercepted only while there is history, so handleBackButtonEvent
		// never calls goBack on an empty history.
		return webView.canGoBack();
	}
	public void handleBackButtonEvent() {
		webView.goBack();
	}

}
