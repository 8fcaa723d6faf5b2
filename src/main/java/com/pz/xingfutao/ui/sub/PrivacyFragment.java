/*
 * Settings screen for choosing which of four app contexts is active and for turning gesture
 * protection on or off. The radio buttons start from the saved context. Checking one calls
 * switchContext and unchecks the other three by hand. The gesture row and its checkbox open
 * GestureActivity in edit mode when protection is turned on, and they clear the stored flag when
 * it is turned off. onResume then resets the checkbox from the stored flag.
 */
package com.pz.xingfutao.ui.sub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.ui.GestureActivity;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.widget.XFToast;
import com.zh.dayifu.R;

public class PrivacyFragment extends BaseBackButtonFragment {

	private RadioButton radioRegular;
	private RadioButton radioShopping;
	private RadioButton radioCamera;
	private RadioButton radioMusic;
	private CheckBox check;

	private View gestureProtect;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setStatus(4);

		setContentView(R.layout.fragment_privacy);

		getTitleView().setText(getString(R.string.title_privacy));

		check = (CheckBox) content.findViewById(R.id.check);

		gestureProtect = content.findViewById(R.id.gesture_layout);

		radioRegular = (RadioButton) content.findViewById(R.id.radio_regular);
		radioShopping = (RadioButton) content.findViewById(R.id.radio_shopping);
		radioCamera = (RadioButton) content.findViewById(R.id.radio_camera);
		radioMusic = (RadioButton) content.findViewById(R.id.radio_music);

		// The saved context is applied before any listener is attached below, so restoring it
		// neither switches context nor shows a toast.
		switch (XFSharedPreference.getInstance(getActivity()).getCurrentContext()) {
		case XFApplication.CONTEXT_REGULAR:
			radioRegular.setChecked(true);
			break;
		case XFApplication.CONTEXT_SHOPPING:
			radioShopping.setChecked(true);
			break;
		case XFApplication.CONTEXT_CAMERA:
			radioCamera.setChecked(true);
			break;
		case XFApplication.CONTEXT_MUSIC:
			radioMusic.setChecked(true);
			break;
		default:
			break;
		}
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				default:
					break;
				}
			}
		};
		CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				switch (buttonView.getId()) {
				case R.id.radio_regular:
					if (isChecked) {
						XFApplication.getInstance().switchContext(XFApplication.CONTEXT_REGULAR);
						// Unchecking the others calls this listener again with isChecked false,
						// which switches nothing and shows no toast.
						radioShopping.setChecked(false);
						radioCamera.setChecked(false);
						radioMusic.setChecked(false);
					}
					break;
				case R.id.radio_shopping:
					if (isChecked) {
						XFApplication.getInstance().switchContext(XFApplication.CONTEXT_SHOPPING);
						radioRegular.setChecked(false);
						radioCamera.setChecked(false);
						radioMusic.setChecked(false);
					}
					break;
				case R.id.radio_camera:
					if (isChecked) {
						XFApplication.getInstance().switchContext(XFApplication.CONTEXT_CAMERA);
						radioShopping.setChecked(false);
						radioRegular.setChecked(false);
						radioMusic.setChecked(false);
					}
					break;
				case R.id.radio_music:
					if (isChecked) {
						XFApplication.getInstance().switchContext(XFApplication.CONTEXT_MUSIC);
						radioShopping.setChecked(false);
						radioCamera.setChecked(false);
						radioRegular.setChecked(false);
					}
					break;
				}

				if (isChecked) {
					// The toast says the switch succeeded and that the icon will change within 30
					// seconds.
					XFToast.showTextShort("切换成功，系统会在30秒内切换图标");
				}
			}
		};
		radioRegular.setOnClickListener(onClickListener);
		radioShopping.setOnClickListener(onClickListener);
		radioCamera.setOnClickListener(onClickListener);
		radioMusic.setOnClickListener(onClickListener);

		radioRegular.setOnCheckedChangeListener(onCheckedChangeListener);
		radioShopping.setOnCheckedChangeListener(onCheckedChangeListener);
		radioCamera.setOnCheckedChangeListener(onCheckedChangeListener);
		radioMusic.setOnCheckedChangeListener(onCheckedChangeListener);

		gestureProtect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the row flips the checkbox. Turning it off fires the checked-change
				// listener below, which clears the stored flag, while turning it on opens the
				// gesture screen.
				check.setChecked(!check.isChecked());
				if (check.isChecked()) {
					Intent intent = new Intent(getActivity(), GestureActivity.class);
					intent.putExtra("edit_mode", true);
					startActivity(intent);
				}
			}
		});

		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click has already toggled the box, so isChecked is the new state here.
				if (check.isChecked()) {
					Intent intent = new Intent(getActivity(), GestureActivity.class);
					intent.putExtra("edit_mode", true);
					startActivity(intent);
				} else {
					XFSharedPreference.getInstance(getActivity()).setGestureProtected(false);
				}
			}
		});

		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					XFSharedPreference.getInstance(getActivity()).setGestureProtected(false);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs again on return from GestureActivity, so the box ends up matching the stored flag
		// whatever happened there.
		if (XFSharedPreference.getInstance(getActivity()).isGestureProtected()) {
			check.setChecked(true);
		} else {
			check.setChecked(false);
		}
	}
}
