/*
 * Fills a list with forum posts from a list of BbsEntity, one inflated bbs_message row per post,
 * reusing rows through a holder stored in each row's tag. getView binds the title, view count,
 * time, optional message and up to three thumbnails, and sets the like icon from the post's praise
 * flag. Tapping the icon on an unliked post highlights it at once and sends a praise request. Only
 * a reply whose error_code is "0x000" marks the entity as liked, so later binds and clicks read
 * that shared list.
 */
package com.pz.xingfutao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.BbsEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.utils.FragmentUtil;
import com.pz.xingfutao.utils.TimeUtil;
import com.zh.dayifu.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TabBbsAdapter extends BaseAdapter {

	private List<BbsEntity> list;
	private Context context;
	
	
	/**
	 * The caller's list is held as given, so the praise callback's changes show up in it.
	 */
	public TabBbsAdapter(Context context,List<BbsEntity> list){
		
		this.context=context;
		this.list = list;
		
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, not the post's tid.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HotHolder holder;
		
		if(convertView == null){
			// Inflating with a null parent means the row root's XML layout params are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.bbs_message, null, false);
			holder =new HotHolder();
			holder.title=(TextView) convertView.findViewById(R.id.title);
			holder.layout=(LinearLayout) convertView.findViewById(R.id.image_Line);
			holder.content=(TextView) convertView.findViewById(R.id.content);
			holder.data =(TextView) convertView.findViewById(R.id.data);
			holder.zan_num=(TextView) convertView.findViewById(R.id.zan_num);
			holder.one=(ImageView) convertView.findViewById(R.id.one);
			holder.two=(ImageView) convertView.findViewById(R.id.two);
			holder.three=(ImageView) convertView.findViewById(R.id.three);
			holder.zan=(ImageView) convertView.findViewById(R.id.zan);
			// image row spans the screen width and is one third of it tall
			WindowManager wm =(WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
			int width = wm.getDefaultDisplay().getWidth();
			// The 20 is subtracted after dividing, e.g. width 1080 gives 360 - 20 = 340.
			int height =(width/3-20);
			LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(width, height);
			// Sizing happens only at inflation; recycled rows keep the params they were given
			// then.
			holder.layout.setLayoutParams(params);
			convertView.setTag(holder);
		}else{
			holder = (HotHolder) convertView.getTag();
			
		}
		holder.title.setText(list.get(position).getTitle());
		holder.zan_num.setText(list.get(position).getViews());
		// Only "0" and "1" change the icon; any other value leaves whatever the recycled row last
		// showed.
		if(list.get(position).getIs_praise().equals("0")){
			holder.zan.setImageResource(R.drawable.zan_normal);
			
		}else if(list.get(position).getIs_praise().equals("1")){
			holder.zan.setImageResource(R.drawable.zan_highlight);
		}
		// A fresh listener is set on every bind, capturing this position and holder.
		holder.zan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on a post whose flag is not "0" does nothing.
				if(list.get(position).getIs_praise().equals("0")){
				// getTid must parse as an int or a NumberFormatException is thrown here.
				int id = Integer.parseInt(list.get(position).getTid());
				int userid =XFSharedPreference.getInstance(XFApplication.getInstance()).getUserId();
				String url="http://bbsapi.forum.example/bbs/praise_api.php?post_id="+id+"&user_id="+userid;
				
					// The icon lights up before any reply arrives. If the reply lacks the code,
					// the flag stays "0", the next bind shows the normal icon again, and another
					// tap sends another request.
					holder.zan.setImageResource(R.drawable.zan_highlight);
					NetworkHandler.getInstance(context).stringRequest(Request.Method.POST, url, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								JSONObject responseValue=new JSONObject(response);
								if (responseValue.optString("error_code","").equals("0x000")) {
									Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
									// Setting the flag makes later binds show the highlighted icon
									// and blocks repeat requests.
									list.get(position).setIs_praise("1");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}, null);

				
				}
			}
		});

		holder.data.setText(TimeUtil.getTime(list.get(position).getTime()));
		// A null or empty message hides the content view, so the row collapses.
		if(  list.get(position).getMessage() != null && !list.get(position).getMessage().equals("")){
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(list.get(position).getMessage());
		}else{
			holder.content.setVisibility(View.GONE);
		}
		// Assumes getImg_thumb is never null; an empty array hides the whole image row.
		if(list.get(position).getImg_thumb().length>0){
			holder.layout.setVisibility(View.VISIBLE);
			// The branches test only the array length, so every pass sets the same views. For
			// example, two thumbnails fill one and two and hide three.
			for(int i =0 ;i<list.get(position).getImg_thumb().length;i++){
				if(list.get(position).getImg_thumb().length==1){
					FragmentUtil.setImage(holder.one, list.get(position).getImg_thumb()[0]);
					// INVISIBLE rather than GONE keeps the empty slots' space in the row.
					holder.two.setVisibility(View.INVISIBLE);
					holder.three.setVisibility(View.INVISIBLE);
				}
				if(list.get(position).getImg_thumb().length==2){
					FragmentUtil.setImage(holder.one, list.get(position).getImg_thumb()[0]);
					FragmentUtil.setImage(holder.two, list.get(position).getImg_thumb()[1]);
					holder.two.setVisibility(View.VISIBLE);
					holder.three.setVisibility(View.INVISIBLE);
				}
				if(list.get(position).getImg_thumb().length>=3){
					FragmentUtil.setImage(holder.one, list.get(position).getImg_thumb()[0]);
					FragmentUtil.setImage(holder.two, list.get(position).getImg_thumb()[1]);
					FragmentUtil.setImage(holder.three, list.get(position).getImg_thumb()[2]);
					holder.two.setVisibility(View.VISIBLE);
					holder.three.setVisibility(View.VISIBLE);
				}
				
			}
			
		}else
		{
			holder.layout.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private  class HotHolder {
		
		
		TextView title;
		LinearLayout layout;
		TextView content;
		TextView data;
		TextView zan_num;
		ImageView one;
		ImageView two;
		ImageView three;
		ImageView zan;
		
	}

}
