/*
 * Shows the static follow-us layout under the back-button frame, calling setStatus(4) before the
 * layout is set.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;

import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.zh.dayifu.R;

public class FollowUsFragment extends BaseBackButtonFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setStatus(4);
		setContentView(R.layout.fragment_follow_us);
	}
}
