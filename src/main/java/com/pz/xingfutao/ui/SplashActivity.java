package com.pz.xingfutao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

/**
 * Launcher splash shared by the four launcher disguises (see XFApplication.switchContext). After a
 * short delay it opens the first-run guide, the gesture unlock or the tabs, then finishes.
 */
public abstract class SplashActivity extends Activity {

	/**
	 * The splash shows for this many milliseconds, 1.5 s.
	 */
	private static final long SPLASH_DELAY = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The flags are read when the delay ends, not in onCreate.
				XFSharedPreference preference = XFSharedPreference.getInstance(SplashActivity.this);
				Intent intent;
				// The first-visit flag is cleared by the last page of the guide.
				if (preference.isFirstVisit()) {
					intent = new Intent(SplashActivity.this, NavigationActivity.class);
				} else if (preference.isGestureProtected()) {
					// Without edit_mode GestureActivity is the unlock screen; it opens the tabs itself.
					intent = new Intent(SplashActivity.this, GestureActivity.class);
				} else {
					intent = new Intent(SplashActivity.this, TabActivity.class);
				}
				startActivity(intent);
				// The splash is finished so that back from the next screen leaves the app instead
				// of reopening it.
				finish();
			}
		}, SPLASH_DELAY);
	}
}
