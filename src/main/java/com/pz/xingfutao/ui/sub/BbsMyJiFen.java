/*
 * Shows the points rules page bundled in the app assets in a WebView, under the standard title bar
 * with a back button. JavaScript, zoom and file access are turned on for that page. The
 * WebViewClient set after loading turns any link the user follows into opening the exchange
 * screen.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

public class BbsMyJiFen extends BaseTitleFragment{
	private WebView webView;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setStatus(4);
		setContentViewWithMode(R.layout.bbs_my_jifen, 3);
		getLeftButton().setImageResource(R.drawable.zuo1);
		getLeftButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				dismiss();
				
			}
		});
		getTitleView().setText("积分规则");
		// The lookup follows setContentViewWithMode, which sets the layout this view is found in.
		webView = (WebView)content.findViewById(R.id.bbs_jifen);
		String filename = "file:///android_asset/myJiFen.html";
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.loadUrl(filename);
		webView.setWebViewClient(new WebViewClient(){

			// Any link in the rules page opens the exchange screen
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				BbsExchange jifen =new BbsExchange();
				((TabActivity) getActivity()).getLastFragment()
				.startFragmentWithBackEnabled(jifen, "", getActivity());
				// Returning true keeps the WebView from loading the link itself.
				return true;
			}
			
		});
	}
}
