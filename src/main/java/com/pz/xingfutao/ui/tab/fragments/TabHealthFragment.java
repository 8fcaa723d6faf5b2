/*
 * Shows a two-pane health screen: a left list of categories and a right list of posts for one tag,
 * both filled from GET requests sent through NetworkHandler and parsed by BbsApi.
 * onActivityCreated sets up the title, the search button and pull-to-refresh, then fires the
 * left-list request and the tag lookup at the same moment. getFirstId resolves the tag, asking the
 * server when it is 0, and hands it to the two-argument getData, which rebuilds the right adapter.
 * Pull-to-refresh reruns only that tag path, by way of the handler message.
 */
package com.pz.xingfutao.ui.tab.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.adapter.HealthLeftAdapter;
import com.pz.xingfutao.adapter.HealthRightAdapter;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.HealthEntity;
import com.pz.xingfutao.entities.HealthLeftEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.sub.BbsHuntFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.widget.RefreshableView;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TabHealthFragment extends BaseTitleFragment 
{

	private ListView health_left, health_right;
	/**
	 * Three quarters of the screen width in pixels, set in onActivityCreated and passed to both
	 * adapters; it stays 0 until then.
	 */
	private int fragment_width = 0;
	private HealthLeftAdapter leftAdapter;
	private HealthRightAdapter rightAdapter;
	private List<HealthLeftEntity> leftEntities = new ArrayList<HealthLeftEntity>();
	private HealthEntity healthEntity;
	/**
	 * Static, so the tag set by the constructor or by setTagId is shared by every instance and
	 * outlives this fragment; 0 means the first tag is fetched from the server.
	 */
	private static int tagID = 0;
	RefreshableView refreshableView;
	
	/**
	 * Writes the shared static tag; the no-argument constructor below leaves whatever tag was
	 * stored last.
	 */
	public TabHealthFragment(int tagId)
	{
		super();
		tagID = tagId;
	}
	
	public TabHealthFragment()
	{
	}
	
	public static void setTagId(int tagId)
	{
		tagID = tagId;
	}
	
	/**
	 * Built when the fragment is constructed, so it delivers on that thread's looper; the refresh
	 * listener posts to it so the right list reloads there.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			// Only the refresh message code is acted on; any other what value is ignored.
			if(msg.what == 0x4d2)
			{
				getFirstId(tagID);
			}
		}
	};
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setStatus(4);
		setContentViewWithMode(R.layout.health, 5);
		
		getTitleView().setText("健康");
		getRightButton().setImageResource(R.drawable.selector_title_button_search);
		
		
		DisplayMetrics dm = new DisplayMetrics();  
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int screenWidth = dm.widthPixels;
        // Divides before multiplying, so the remainder is dropped first: 1080 px gives 270 * 3 =
        // 810, and 1081 px also gives 810.
        fragment_width = screenWidth / 4 * 3;
        
		getRightButton().setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Turns off title clicks, then pushes the search fragment through the activity's
				// last fragment.
				getTitleView().setClickable(false);
				((TabActivity) getActivity()).getLastFragment().startFragmentWithBackEnabled(new BbsHuntFragment(), "", getActivity());
			}
		});
		
		health_left = (ListView) content.findViewById(R.id.heath_left);
		health_right = (ListView) content.findViewById(R.id.heath_right);
		health_left.setVerticalScrollBarEnabled(false);
		health_left.setDivider(null);
		
		refreshableView = (RefreshableView) content
				.findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() 
		{
			@Override
			public void onRefresh() 
			{
				
				try 
				{
					// Holds the refresh for three seconds, then asks the handler to reload the
					// current tag; finishRefreshing runs whether or not the sleep or the send
					// throws.
					Thread.sleep(3000);
					Message msg = new Message();
					msg.what = 0x4d2;
					handler.sendMessage(msg);
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				refreshableView.finishRefreshing();
			}
		}, 0);
		
		// Both requests start together with no ordering. The right adapter shares the leftEntities
		// list, which the left response fills in place, so either may land first.
		getData(String.valueOf(XFSharedPreference.getInstance(getActivity()).getUserId()));
		getFirstId(tagID);
	}
	
	
	public void getData(String user_id)
	{
		NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.GET, BbsApi.get_health_list_left(user_id), new Response.Listener<String>() 
		{
			@Override
			public void onResponse(String response) 
			{
				// Clears and refills the same list object instead of replacing it, because the
				// right adapter was given this reference.
				leftEntities.clear();
				leftEntities.addAll(BbsApi.get_health_left(response));
				// Marks only index 0 as selected, so the first category shows as active after each
				// load; an empty response leaves nothing selected.
				for (int i = 0; i < leftEntities.size(); i++) 
				{
					if(i == 0)
					{
						leftEntities.get(i).setSelected(true);
					}
					else 
					{
						leftEntities.get(i).setSelected(false);
					}
				}
				
				setStatus(4);
				leftAdapter = new HealthLeftAdapter(getActivity(), leftEntities, health_right, rightAdapter, fragment_width);
				health_left.setAdapter(leftAdapter);
			}
		}, this);
	}
	
	
	/**
	 * The parameter shadows the static field; the refresh path passes the field in.
	 */
	public void getFirstId(int tagID)
	{
		if (tagID == 0) 
		{
			NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.GET,BbsApi.get_health_firstId(), new Response.Listener<String>() 
			{
				@Override
				public void onResponse(String response) 
				{
					try 
					{
						JSONObject jsonObject = new JSONObject(response);
						
						// Goes on only when the error code is "0x000", then reads the tag from
						// rtn_info; any other code or a missing key leaves the right list as it
						// was.
						if(jsonObject.has("error_code") && jsonObject.optString("error_code", "").equals("0x000"))
						{
							String tag_id = jsonObject.optString("rtn_info", "");
							getData(String.valueOf(XFSharedPreference.getInstance(getActivity()).getUserId()), tag_id);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}, this);
		}
		else 
		{
			// A nonzero tag skips the lookup and loads that tag directly.
			getData(String.valueOf(XFSharedPreference.getInstance(getActivity()).getUserId()), String.valueOf(tagID));
		}
	}
	
	
	/**
	 * Loads the posts for one tag and replaces the right adapter. It passes leftEntities, which is
	 * still empty if the left list has not loaded yet.
	 */
	public void getData(String user_id, String tag_id)
	{
		NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.GET,BbsApi.get_health_list(user_id, tag_id), new Response.Listener<String>() 
		{

			@Override
			public void onResponse(String response) 
			{
				healthEntity = BbsApi.get_health_right(response);
				rightAdapter = new HealthRightAdapter(getActivity(), healthEntity, fragment_width, leftEntities);
				health_right.setAdapter(rightAdapter);
				setStatus(4);
			}
		}, this);
	}
}
