/*
 * Feeds a list of message notifications to an Android list view, one row per XiaoXiEntity plus a
 * trailing loading footer. getCount stores its result in index, and getItemViewType reads index,
 * so getCount must run before any row is typed. Each data row is bound by its type: "1" opens a
 * post, "0" opens a private-message screen, and "2" is a system message with no click action. The
 * close icon deletes a message on the server and then removes it from the shared list.
 * startFragmentWithBackEnabled pushes the new screen onto the TabActivity that context must be.
 */
package com.pz.xingfutao.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.XiaoXiEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.api.RequireLogin;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.sub.BbsPostFragment;
import com.pz.xingfutao.ui.sub.LoginFragment;
import com.pz.xingfutao.ui.sub.PrivateMessageFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.FragmentUtil;
import com.pz.xingfutao.utils.LoginUtil;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.utils.TimeUtil;
import com.umeng.analytics.MobclickAgent;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoXiAdapter extends BaseAdapter{
	private List<XiaoXiEntity> list = new ArrayList<XiaoXiEntity>();
	private Context context;
	/**
	 * Row count cached by getCount: size + 1 for a non-empty list, 0 otherwise.
	 */
	private int index = 0;
	/**
	 * When true the close area is hidden; when false it is shown.
	 */
	private boolean delete;

	public XiaoXiAdapter(Context context, List<XiaoXiEntity> list,boolean delete) {
		this.context = context;
		this.list = list;
		this.delete=delete;
	}

	@Override
	public int getCount() {
		if (list != null && list.size() != 0) {
			// With 3 entries the count is 4: positions 0 to 2 are data rows and position 3 is the
			// footer.
			this.index = list.size() + 1;//把索引先置成长度+1,便于取list时做区分  
		} else {
			this.index = 0;
		}
		return index;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override  
	public int getItemViewType(int position) {  
		// With index 4 and 3 entries, positions 0 to 2 give type 0 and position 3 gives type 2
		// (footer). Type 1 (the "wu" layout) is only returned while index is 0.
		return index == 0 ? 1 : (position < list.size() ? 0 : 2); // 根据位置判断出相应的item   
	}  

	@Override  
	public int getViewTypeCount() {  
		// Must match the three ids returned by getItemViewType so recycled views are only reused
		// for rows of the same layout.
		return 3;  
	}  
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);

		switch (getItemViewType(position)) {  
		case 0:  
			if (convertView == null) { 	
				convertView = inflater.inflate(R.layout.bbs_xiaoxi, null, false);		
				XiaoXiHolder holder = new XiaoXiHolder();
				holder.bbs_xiaoxi_image = (ImageView) convertView.findViewById(R.id.bbs_xiaoxi_image);
				holder.bbs_xiaoxi_type = (TextView) convertView.findViewById(R.id.bbs_xiaoxi_type);
				holder.bbs_xiaoxi_data = (TextView) convertView.findViewById(R.id.bbs_xiaoxi_data);
				holder.bbs_xiaoxi_content = (TextView) convertView.findViewById(R.id.bbs_xiaoxi_content);
				holder.xiaoxi_linear=(LinearLayout) convertView.findViewById(R.id.xiaoxi_linear);
				holder.bbs_xiaoxi_close=(RelativeLayout) convertView.findViewById(R.id.bbs_xiaoxi_close);
				holder.bbs_xiaoxi_image_close=(ImageView) convertView.findViewById(R.id.bbs_xiaoxi_image_close);
				convertView.setTag(holder);						
			}
			
			// Recycled rows already carry their holder, so children are looked up once per
			// inflated view.
			XiaoXiHolder holder = (XiaoXiHolder) convertView.getTag();
			if(!delete){
			holder.bbs_xiaoxi_close.setVisibility(View.VISIBLE);
			}else{
				holder.bbs_xiaoxi_close.setVisibility(View.GONE);
			}
			// Rebound on every bind because the listener captures position, and a recycled view
			// would otherwise act on its old row.
			holder.bbs_xiaoxi_image_close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The entity is captured at click time, so the server reply removes that exact
					// object even if positions shift before the reply arrives.
					final XiaoXiEntity entity = list.get(position);
					String url=BbsApi.get_xiaoxi_delete(String.valueOf(XFSharedPreference.getInstance(context).getUserId()), list.get(position).getPrompt_id());
					NetworkHandler.getInstance(context).stringRequest(Request.Method.GET	, url,
							new Response.Listener<String>() {
								
								@Override
								public void onResponse(String response) {
									try {
										JSONObject jsonObject=new JSONObject(response);
										if(jsonObject.has("error_code")){
											// Only "0x000" counts as success; a reply without
											// error_code does nothing, and unparseable text is
											// only printed.
											if(jsonObject.optString("error_code", "").equals("0x000")){
												Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
												list.remove(entity);
												XiaoXiAdapter.this.notifyDataSetChanged();
											}else{
												Toast.makeText(context, "删除失败请稍后再试", Toast.LENGTH_SHORT).show();
												XiaoXiAdapter.this.notifyDataSetChanged();
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, null);
					
				}
			});
			if (list.get(position).getType().equals("1")) {
				FragmentUtil.setImage(holder.bbs_xiaoxi_image, list.get(position).getImage());
				holder.bbs_xiaoxi_type.setText("新回复");
				Log.e("dev", "xiaoxi--2--"+list.get(position).getPrompt_info());
				holder.xiaoxi_linear.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						String string=list.get(position).getPrompt_info();
						// The text must contain a double quote: the part between the first and
						// second quote becomes BbsPostFragment's first argument. For example,
						// `a"123"b` gives "123".
						String[] split=string.split("\"");
						BbsPostFragment bbs_post=new BbsPostFragment(split[1], list.get(position).getExtraid());
						((TabActivity) context).getLastFragment().startFragmentWithBackEnabled(bbs_post, "", context);
					}
				});
			} else if (list.get(position).getType().equals("0")) {
				FragmentUtil.setImage(holder.bbs_xiaoxi_image, list.get(position).getImage());
				holder.bbs_xiaoxi_type.setText("新私信");
				holder.xiaoxi_linear.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						PrivateMessageFragment privateMessageFragment=new PrivateMessageFragment();
						Bundle bundle=new Bundle();
						bundle.putString("from_user_id", list.get(position).getExtraid());
						privateMessageFragment.setArguments(bundle);
						startFragmentWithBackEnabled(privateMessageFragment, XFSharedPreference.getInstance(context).getUserName(), context);
					}
				});
				
			} else if (list.get(position).getType().equals("2")) {
				FragmentUtil.setImage(holder.bbs_xiaoxi_image, list.get(position).getImage());
				holder.bbs_xiaoxi_type.setText("系统消息");
				// Clears any listener left on a recycled row by a reply or private-message
				// binding.
				holder.xiaoxi_linear.setOnClickListener(null);
			}
			holder.bbs_xiaoxi_content.setText(list.get(position)
					.getPrompt_info());
			holder.bbs_xiaoxi_data.setText(TimeUtil.getTime(list.get(position)
					.getDateline()));
			break;  
		case 1:  
			if (convertView == null) { 
				convertView = inflater.inflate(R.layout.wu, null, false);  
			}  
			break;  
		case 2:  
			if (convertView == null) { 
				convertView = inflater.inflate(  
						R.layout.item_listview_footer_loading, null, false);  
			}  

			break;  
		}  
		return convertView;  
	}
	/**Fragment跳转打开新的Fragment*/
	public void startFragmentWithBackEnabled(BaseTitleFragment fragment,
			String tag,Context context) {
		// Does nothing when context is null. Otherwise context must be a TabActivity, or the casts
		// below fail.
		if(context!=null){
		BaseTitleFragment f;
		
		f = ((TabActivity)context).getLastFragment();

		// Guarantees a non-null bundle, so the login redirect below can reuse the fragment's own
		// arguments.
		if (fragment.getArguments() == null) {
			fragment.setArguments(new Bundle());
		}

		// The analytics end event for the current top fragment is only sent while the activity's
		// back stack is empty.
		if (((TabActivity)context).isBackStackEmpty() && f != null) {
			MobclickAgent.onEventEnd(context, f.getClass().getSimpleName());
			PLog.d("fragment_event_end", f.getClass().getSimpleName());
		}

		// The request is dropped while the top fragment's view has an animation that has already
		// started.
		if (f != null && f.getView() != null && f.getView().getAnimation() != null
				&& f.getView().getAnimation().hasStarted()) {
			return;
		}

			// A RequireLogin fragment opened while logged out is replaced by LoginFragment. Its
			// bundle keeps the target class name under "fragment_class" and the tag under "tag".
			if (fragment instanceof RequireLogin
					&& !LoginUtil.checkLogin()) {
				Bundle bundle = fragment.getArguments();
				if (bundle == null)
					bundle = new Bundle();
				bundle.putString("fragment_class", fragment.getClass().getName());
				PLog.d("fragment", fragment.getClass().getName());
				if (tag != null) {
					bundle.putString("tag", tag);
				}
				fragment = new LoginFragment();
				fragment.setArguments(bundle);

			}
		// Whichever fragment survives is added over android.R.id.tabcontent with slide animations,
		// then registered in the activity's back stack.
		fragment.interceptBackButton(true);
		fragment.enableSwipeGesture(true);
		((TabActivity)context)
		.getFragmentManagers()
		.beginTransaction()
		.setCustomAnimations(R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_right_exit,
				R.anim.fragment_slide_left_enter,
				R.anim.fragment_slide_left_exit)
				.add(android.R.id.tabcontent, fragment, tag).commit();
		if (context != null) {
			((TabActivity)context).addFragmentToBackStack(fragment);
		}

		}
	}
	
	/**
	 * Caches a data row's child views; it is stored as the row view's tag.
	 */
	public class XiaoXiHolder {
		ImageView bbs_xiaoxi_image;
		TextView bbs_xiaoxi_type;
		TextView bbs_xiaoxi_data;
		TextView bbs_xiaoxi_content;
		RelativeLayout bbs_xiaoxi_close;
		ImageView bbs_xiaoxi_image_close;
		LinearLayout xiaoxi_linear;
	}
	
}
