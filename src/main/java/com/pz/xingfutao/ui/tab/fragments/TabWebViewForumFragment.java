/*
 * Hosts the forum in a WebView with no title bar, and passes the stored login and a device id to
 * the site through cookies. If a stored login URL exists, it is loaded first, and the isLoad flag
 * makes onPageFinished follow it with a single load of the forum home. Otherwise every cookie is
 * cleared, the device id is set again and the home page loads directly. Downloads started from a
 * page go to the system DownloadManager when it can be used, or else to whatever app handles the
 * URL, and the back key walks the WebView history.
 */
package com.pz.xingfutao.ui.tab.fragments;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.utils.LoginUtil;
import com.pz.xingfutao.utils.SystemMeasurementUtil;
import com.zh.dayifu.R;

/**
 * 论坛页面
 */
public class TabWebViewForumFragment extends BaseBackButtonFragment{

	
	WebView webView;
	/**
	 * Set when the stored login URL is loaded, and cleared once that page finishes and the forum
	 * home has been requested.
	 */
	Boolean isLoad=false;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.fragment_webview);
		hideTitleBar();
		webView = (WebView) content.findViewById(R.id.webview);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setUserAgentString("shopsite.example");
		// createInstance must run before any CookieSyncManager.getInstance() call, which would
		// otherwise throw; sync() then writes the cookies set here before the first load.
		CookieSyncManager.createInstance(getActivity());
		CookieManager cookieManager = CookieManager.getInstance();
		// Login cookies are set only when LoginUtil reports a login, while the device id cookie is
		// set in every case.
		if (LoginUtil.checkLogin()) {
			cookieManager.setCookie(".shopsite.example", "ECS[user_id]="
					+ XFSharedPreference.getInstance(getActivity()).getUserId());
			cookieManager.setCookie(".shopsite.example", "ECS[username]="
					+ XFSharedPreference.getInstance(getActivity())
							.getUserName());
			// the password only over https: the forum page logs in through the login page
			cookieManager.setCookie(".shopsite.example", "ECS[password]="
					+ XFSharedPreference.getInstance(getActivity())
							.getRenderedPwd() + "; Secure");
		}
		String deviceId = SystemMeasurementUtil
				.getDeviceId(getActivity());
		cookieManager.setCookie(".shopsite.example", "DEVICE_ID="
				+ deviceId);
		CookieSyncManager.getInstance().sync();
		
		webView.setWebViewClient(new WebViewClient(){
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each page start sets status 2 and each page finish sets status 4.
				setStatus(2);
			}
			
			 @Override  
			    public void onPageFinished(WebView view, String url) {
				    CookieSyncManager.getInstance().sync();
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.getCookie(url);
					
					// For example, the login URL finishes with isLoad true, so the home page loads
					// and isLoad becomes false; when the home page finishes, no further load
					// happens.
					if(isLoad){
						view.loadUrl("http://bbs.shopsite.example");
						isLoad=false;
					}
					setStatus(4);
			 } 
			
			
		});
		
		webView.setDownloadListener(new DownloadListener(){

			@Override
			@SuppressLint("NewApi")
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				
				
			    // DownloadManager needs API 9, which is above FROYO (8), and mounted external
			    // storage; otherwise the URL is handed to another app through ACTION_VIEW.
			    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            Toast.makeText(getActivity(), "开始下载...", Toast.LENGTH_SHORT).show();
                            DownloadManager dm = (DownloadManager) getActivity().getSystemService(Service.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(
                                            Uri.parse(url));
                            // Every download is saved under the same fixed name in the public
                            // Downloads folder.
                            request.setDestinationInExternalPublicDir(
                                            Environment.DIRECTORY_DOWNLOADS,
                                            "xingfutao.apk");
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            dm.enqueue(request);
                    }else {                  
                            Intent intent = new Intent(Intent.ACTION_VIEW);                        
                            intent.setData(Uri.parse(url));                        
                            startActivity(intent);
                    }
            }else {                  
                    Intent intent = new Intent(Intent.ACTION_VIEW);                        
                    intent.setData(Uri.parse(url));                       
                    startActivity(intent);
            }
			}});
		String login_js =XFSharedPreference.getInstance(
				getActivity()).getCookieUrl();

		if(login_js!=null&&!login_js.equals("")){
		
		 webView.loadUrl(login_js);
		 
		 isLoad=true;
		}else{
			// Without a stored login URL, all cookies are wiped, including the login cookies set
			// above, and only DEVICE_ID is put back.
			cookieManager.removeAllCookie();
			cookieManager.setCookie(".shopsite.example", "DEVICE_ID="
					+ deviceId);
			CookieSyncManager.getInstance().sync();
			webView.loadUrl("http://bbs.shopsite.example");
			
			isLoad=false;
		}
		
		
		webView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 是否是按下的事件
				boolean handled=false;
				// Only key-down events are handled, so the matching key-up is never consumed.
				if (event.getAction() == KeyEvent.ACTION_DOWN) 
				{
				switch (keyCode) 
				{
				case KeyEvent.KEYCODE_BACK:
					// Returning false when there is no history lets the back key event pass on to
					// other handlers.
					if(webView.canGoBack()){
						webView.goBack();		
						handled = true;			
					}else{
						handled=false;
					}
					break;
				}
				}
				return handled;
				
			}
		});
	
	
	}
	
	@Override
	public void onResume() {
	
		super.onResume();
		
	}
	
}
