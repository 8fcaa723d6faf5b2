package com.pz.xingfutao.ui;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.widget.XFToast;
import com.zh.dayifu.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Gesture lock. With the "edit_mode" extra the user records a new gesture and confirm saves it
 * and turns protection on; without it this is the unlock screen shown at launch, which opens
 * TabActivity once the drawn gesture matches the saved one.
 */
public class GestureActivity extends Activity {

	private static final String GESTURE_FILE = "gesture_lock";
	/**
	 * The library keeps only this one entry, so whatever gesture is stored under this name is the
	 * lock.
	 */
	private static final String GESTURE_NAME = "lock";
	// Prediction score is 1 / distance between the gestures; above this it counts as the same.
	// A redrawn shape scores well above 10, another shape (a line or a V beside an L) below 5.
	private static final double SCORE_THRESHOLD = 8.0;

	private boolean editMode;
	private GestureLibrary library;
	private Gesture drawnGesture;

	private TextView desc;
	private GestureOverlayView gestureView;
	private View confirm;
	private View cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture);

		// The default is false. Started without the extra, as SplashActivity does, this screen is
		// the unlock screen.
		editMode = getIntent().getBooleanExtra("edit_mode", false);

		// One gesture in a file under getFilesDir(); a missing file simply loads nothing.
		library = GestureLibraries.fromFile(new File(getFilesDir(), GESTURE_FILE));
		library.load();

		desc = (TextView) findViewById(R.id.desc);
		gestureView = (GestureOverlayView) findViewById(R.id.gesture);
		confirm = findViewById(R.id.confirm);
		cancel = findViewById(R.id.cancel);

		gestureView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {

			@Override
			public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
				if (editMode) {
					// Kept until confirm; drawing again replaces it.
					drawnGesture = gesture;
					desc.setText("手势已记录，点击确定保存，或重新绘制");
				} else {
					checkGesture(gesture);
				}
			}
		});

		if (editMode) {
			desc.setText("请绘制新的解锁手势");
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					saveGesture();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Protection stays as it was; PrivacyFragment.onResume re-reads it.
					finish();
				}
			});
		} else {
			desc.setText("请绘制解锁手势");
			confirm.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
		}
	}

	private void saveGesture() {
		if (drawnGesture == null) {
			XFToast.showTextShort("请先绘制手势");
			return;
		}
		// addGesture adds to the gestures already stored under a name. Without this removal, the
		// old gesture would still unlock.
		library.removeEntry(GESTURE_NAME);
		library.addGesture(GESTURE_NAME, drawnGesture);
		// The preference is turned on only once the file is written. If the save fails, the flag
		// is left unchanged.
		if (library.save()) {
			XFSharedPreference.getInstance(this).setGestureProtected(true);
			XFToast.showTextShort("手势密码设置成功");
			finish();
		} else {
			XFToast.showTextShort("手势保存失败，请重试");
		}
	}

	private void checkGesture(Gesture gesture) {
		ArrayList<Prediction> predictions = library.recognize(gesture);
		// recognize lists matches best first. With no stored gesture the list is empty, so no
		// drawing unlocks.
		if (predictions.size() > 0 && predictions.get(0).score > SCORE_THRESHOLD) {
			startActivity(new Intent(this, TabActivity.class));
			// The lock is finished so that back from the tabs does not return to it.
			finish();
		} else {
			XFToast.showTextShort("手势不正确，请重试");
		}
	}
}
