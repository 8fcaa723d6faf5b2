/*
 * Supplies the four pages of a first-run guide pager. Pages 0 to 2 use the plain layout with their
 * background from imagesRes. The last page uses the end layout, and tapping it records that the
 * first visit is over, opens TabActivity and finishes the current activity, so the context must be
 * an Activity. Views built once are cached by position and re-added on later calls.
 */
package com.pz.xingfutao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationAdapter extends PagerAdapter {

	private List<View> viewContainer;
	private int[] imagesRes = new int[] {
			R.drawable.navigation_0,
			R.drawable.navigation_1,
			R.drawable.navigation_2,
			R.drawable.navigation_3
	};
	private Context context;

	public NavigationAdapter(Context context) {
		this.context = context;
		viewContainer = new ArrayList<View>();
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		View v = null;
		// destroyItem only detaches a page, so the cached view can be added back as is.
		if (viewContainer.size() > position && viewContainer.get(position) != null) {
			v = viewContainer.get(position);
			container.addView(v);
		} else {
			if (position < getCount() - 1) {
				v = LayoutInflater.from(context).inflate(R.layout.item_viewpager_navigation, null, false);
				v.setBackgroundResource(imagesRes[position]);
			} else {
				v = LayoutInflater.from(context).inflate(R.layout.item_viewpager_navigation_end, null, false);
				v.setBackgroundResource(R.drawable.navigation_3);
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						XFSharedPreference.getInstance(context).setFirstVisit(false);
						context.startActivity(new Intent(context, TabActivity.class));
						((Activity) context).finish();
					}
				});
			}
			
			while (viewContainer.size() <= position) viewContainer.add(null);
			// The null padding just above keeps this set in range when pages are created out of
			// order, such as page 2 before page 1.
			viewContainer.set(position, v);
			container.addView(v);
		}
		return v;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
