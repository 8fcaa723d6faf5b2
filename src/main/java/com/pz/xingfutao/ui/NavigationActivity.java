/*
 * Full-screen paged intro screen. NavigationAdapter fills a ViewPager, and the pager goes to a
 * ViewPagerIndicator together with a page-change listener. The listener turns the scroll position
 * into a progress value from 0 on the first page to 1 on the last, and only logs it.
 */
package com.pz.xingfutao.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Window;

import com.pz.xingfutao.adapter.NavigationAdapter;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.widget.ScrollImageView;
import com.pz.xingfutao.widget.ViewPagerIndicator;
import com.zh.dayifu.R;

public class NavigationActivity extends Activity {

	private ViewPager viewPager;
	private ScrollImageView backgroundImage;

	private ViewPagerIndicator indicator;

	private NavigationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or the request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		viewPager = (ViewPager) findViewById(R.id.view_pager);

		indicator = (ViewPagerIndicator) findViewById(R.id.indicator);

		// The adapter must be set up here because its page count is read below to derive the
		// scale.
		adapter = new NavigationAdapter(this);
		viewPager.setAdapter(adapter);
		
		// Scale so the last page reaches 1: with 4 pages, scale = 4/3 and position 3 gives 3/4*4/3
		// = 1. A single page divides by zero, giving Infinity.
		final float scale = (float)adapter.getCount() / (adapter.getCount() - 1);
		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// With 4 pages, position 1 and offset 0.5 give 1.5 / 4 * 4/3 = 0.5, halfway
				// through.
				float percent = (position + positionOffset) / adapter.getCount() * scale;
				PLog.d("percent", percent+"");
				PLog.d("position", position+"");
				PLog.d("positionOffset", positionOffset+"");
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};

		// The listener is handed to the indicator together with the pager rather than set on the
		// pager directly.
		indicator.setViewPager(viewPager,listener);

	}
}
