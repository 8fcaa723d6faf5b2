/*
 * Feeds a list with a health page: row 0 is a flow of tag chips from the HealthEntity, row 1 is a
 * header whose "查看更多" link opens a fragment per selected left-hand entry, and every later row
 * shows one BBS post. getView builds or reuses one holder per view type and maps a post row to
 * bbsEntities at position minus two. Chip taps, the like icon and post rows send requests through
 * NetworkHandler or push fragments onto the TabActivity, so the context is cast to TabActivity on
 * those clicks. The change_image field lives on the adapter and keeps the chip area's collapsed or
 * expanded state between rebuilds of row 0.
 */
package com.pz.xingfutao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.BbsEntity;
import com.pz.xingfutao.entities.BbsFindEntity;
import com.pz.xingfutao.entities.HealthEntity;
import com.pz.xingfutao.entities.HealthLeftEntity;
import com.pz.xingfutao.entities.HealthTag;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.sub.BbsFindFragment;
import com.pz.xingfutao.ui.sub.BbsPostFragment;
import com.pz.xingfutao.ui.sub.Health_GengDuo;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.TimeUtil;
import com.pz.xingfutao.widget.FixGridLayout;
import com.zh.dayifu.R;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class HealthRightAdapter extends BaseAdapter{

	private Context context;
	private HealthEntity healthEntity;
	private int fragment_width;
	private List<BbsEntity> bbsEntities;
	private List<HealthTag> healthTags;
	private int change_image=1;
	private boolean isFirst=true;
	private boolean is_a=true;//标识
	private BbsFindEntity bbsFindEntity;
	String tagId;
	 String tagName;
	 List<HealthLeftEntity> leftEntities;
	/**
	 * Caches the post and tag lists from healthEntity once; getCount calls size() on bbsEntities,
	 * so that list must not be null.
	 */
	public HealthRightAdapter(Context context,HealthEntity healthEntity,int fragment_width,List<HealthLeftEntity> leftEntities) {
		super();
		this.context = context;
		this.healthEntity=healthEntity;
		this.fragment_width=fragment_width;
		bbsEntities=healthEntity.getBbsEntities();
		healthTags=healthEntity.getHealthTags();
		this.leftEntities=leftEntities;
	}
	@Override
	public int getCount() {
		// Two fixed rows come before the posts: with 5 posts the count is 7, and positions 2 to 6
		// show posts 0 to 4.
		return bbsEntities.size()+2;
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
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Position 0 gives type 0, position 1 gives type 1, and every other position gives type 2,
		// matching getViewTypeCount's 3, so a recycled convertView carries the holder class its
		// case expects.
		return position==0?0:(position==1?1:2);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HealthRightCenter center=null;
		LayoutInflater inflater=LayoutInflater.from(context);
		// isFirst starts true and is only assigned false inside the branch reached when it is
		// already false, so every call goes through the switch.
		if(isFirst){
		switch (getItemViewType(position)) {
		case 0: {
			if (convertView == null) {
				HealthRightTop top=new HealthRightTop();
				convertView = inflater.inflate(R.layout.health_right_top, null, false);
				top.fixGridLayout=(FixGridLayout) convertView.findViewById(R.id.health_top);
				top.moreLayout=(LinearLayout) convertView.findViewById(R.id.linear);
				top.textView=(TextView) convertView.findViewById(R.id.health_GD);
				top.imageView=(ImageView) convertView.findViewById(R.id.health_image);top.xian=convertView.findViewById(R.id.xian);
				top.xian2=convertView.findViewById(R.id.xian2);
				convertView.setTag(top);
				}
				 final HealthRightTop top=(HealthRightTop) convertView.getTag();
				 // A measured height of 0 means the grid has not been laid out yet and is taken to
				 // mean it has no chips; a reused row whose grid was measured keeps the chips it
				 // already has.
				 if(top.fixGridLayout.getMeasuredHeight()==0){
					addChildTo(top.fixGridLayout);
				 }
				 // The listener is set again on every bind and captures the current holder, so the
				 // toggle always rebuilds the grid it belongs to.
				 top.moreLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// change_image 1 means the arrow points down with "查看更多"; each click flips
						// the state and rebuilds all tags with the matching setLimited value.
						if(change_image==0){
							change_image=1;
							top.imageView.setImageResource(R.drawable.btn_jiantouxia);
							top.textView.setText("查看更多");
							top.fixGridLayout.removeAllViews();
							top.fixGridLayout.setLimited(true);
							addChildTo(top.fixGridLayout);
						}else{
							change_image=0;
							top.imageView.setImageResource(R.drawable.btn_jiantoushang);
							top.textView.setText("收起");
							top.fixGridLayout.removeAllViews();
							top.fixGridLayout.setLimited(false);
							addChildTo(top.fixGridLayout);
						}
					}
				});
				 WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				 int width = wm.getDefaultDisplay().getWidth();
				 // Each divider gets half the screen width left after the arrow image and 10 plus
				 // 10 pixels: a 1080 wide screen with a 40 wide image gives (1080-40-20)/2 = 510.
				 // If the image has not been measured, its width counts as 0.
				 int width_l=(width-(top.imageView.getMeasuredWidth())-10-10)/2;
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width_l, 2);
					top.xian.setLayoutParams(params);
					top.xian2.setLayoutParams(params);
			break;
		}
			case 1:
				if(convertView==null){
					center=new HealthRightCenter();
					convertView=inflater.inflate(R.layout.health_right_center, null, false);
					center.relativeLayout=(RelativeLayout) convertView.findViewById(R.id.health_center);
					center.xian=convertView.findViewById(R.id.xian3);
					center.xgtj=(TextView) convertView.findViewById(R.id.xgtj);
					center.ckgd=(TextView) convertView.findViewById(R.id.ckgd);
					convertView.setTag(center);
				}
				center=(HealthRightCenter) convertView.getTag();
				
					// The divider is 10 pixels wide and takes xgtj's measured height, which is 0
					// until that text has been laid out.
					RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(10, center.xgtj.getMeasuredHeight());
					center.xian.setLayoutParams(params2);
					center.ckgd.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Every left entry whose isSelected() is true opens its own "more"
							// fragment, so several flagged entries start several fragments.
							for(int i=0;i<leftEntities.size();i++){
								if(leftEntities.get(i).isSelected()){
									 tagId=leftEntities.get(i).getTag_id();
									 tagName=leftEntities.get(i).getTag_name();
									 Health_GengDuo health_GengDuo=new Health_GengDuo(tagId, tagName);
									 ((TabActivity) context).getLastFragment()
			                            .startFragmentWithBackEnabled(health_GengDuo, "", context);
								}
							}
						}
					});
				// tagId and tagName hold the last selected entry after the loop, because each
				// selected entry overwrites them.
				break;

		case 2:
			if(convertView==null){
				convertView=inflater.inflate(R.layout.bbs_message1, null, false);
				HealthMessageHolder bbsMessageHolder=new HealthMessageHolder();
				bbsMessageHolder.title=(TextView) convertView.findViewById(R.id.title);
				bbsMessageHolder.data=(TextView) convertView.findViewById(R.id.data);
				bbsMessageHolder.content=(TextView) convertView.findViewById(R.id.content_health1);
				bbsMessageHolder.zan_num=(TextView) convertView.findViewById(R.id.zan_num);//浏览次数
				bbsMessageHolder.zan=(ImageView) convertView.findViewById(R.id.zan);//点赞
				bbsMessageHolder.layout=(LinearLayout) convertView.findViewById(R.id.image_Line);
				bbsMessageHolder.one=(ImageView) convertView.findViewById(R.id.one);
				bbsMessageHolder.two=(ImageView) convertView.findViewById(R.id.two);
				bbsMessageHolder.three=(ImageView) convertView.findViewById(R.id.three);
				
				convertView.setTag(bbsMessageHolder);
			}
			 // Post rows reuse the holder stored on the view, so each bind below overwrites every
			 // field it shows.
			 final HealthMessageHolder bbsMessageHolder=(HealthMessageHolder) convertView.getTag();
			 WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				// The image strip height is a third of the screen width minus 20: a 1080 wide
				// screen gives 360-20 = 340.
				int stripHeight=(width/3-20);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, stripHeight);
				bbsMessageHolder.layout.setLayoutParams(params);
				// The row index is shifted by the two fixed rows, so position 2 reads post 0.
				final int num=position-2;
			 bbsMessageHolder.title.setText(bbsEntities.get(num).getTitle());
			 // A message that is empty or only whitespace hides the content view. Otherwise the
			 // message is shown as HTML.
			 if(bbsEntities.get(num).getMessage().trim().equals("")){
					bbsMessageHolder.content.setVisibility(View.GONE);
					
				}else{
					bbsMessageHolder.content.setVisibility(View.VISIBLE);
					Log.e("wzc", "DADADADA--"+bbsEntities.get(num).getMessage());
					bbsMessageHolder.content.setText(Html.fromHtml(bbsEntities.get(num).getMessage()));
				}
			 // Only the exact string "1" shows the highlighted icon; any other value shows the
			 // normal one.
			 if(bbsEntities.get(num).getIs_praise().equals("1")){
				 bbsMessageHolder.zan.setImageResource(R.drawable.zan_highlight);
			 }else{
				 bbsMessageHolder.zan.setImageResource(R.drawable.zan_normal);
			 }
			 	//点赞
				bbsMessageHolder.zan.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A click sends the like only when the flag is exactly "0"; once the flag
						// becomes "1", further clicks do nothing.
						if(bbsEntities.get(num).getIs_praise().equals("0")){
							// Integer.parseInt throws NumberFormatException if the post id is not
							// a plain integer.
							int tid=Integer.parseInt(bbsEntities.get(num).getTid());
		          		  int uid=XFSharedPreference.getInstance(XFApplication.getInstance()).getUserId();
		          		  String url="http://bbsapi.example/bbs/praise_api.php?post_id="+tid+"&user_id="+uid;
		          		  // The icon turns highlighted before the server answers. The flag is set
		          		  // to "1" only when error_code is "0x000", so on any other reply the flag
		          		  // stays "0", the next bind shows the normal icon again, and another
		          		  // click resends. No error listener is passed.
		          		  bbsMessageHolder.zan.setImageResource(R.drawable.zan_highlight);
		          		NetworkHandler.getInstance(context).stringRequest(Method.POST,url,new Response.Listener<String>() {

		  					@Override
		  					public void onResponse(String response) {
		  						try {
									JSONObject jsonObject=new JSONObject(response);
									String error_code=jsonObject.optString("error_code", "");
									if(error_code.equals("0x000")){
									bbsEntities.get(num).setIs_praise("1");
									Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
		  					}
		  				},null);
					}
				}});
				// The strip is sized above and then hidden, and images one, two and three are not
				// filled in on this path.
				bbsMessageHolder.layout.setVisibility(View.GONE);
			bbsMessageHolder.data.setText(TimeUtil.getTime(bbsEntities.get(num).getTime()));
			bbsMessageHolder.zan_num.setText(bbsEntities.get(num).getViews());
			// Tapping anywhere on the row opens the post by its title and tid.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					BbsPostFragment healthPostFragment = new BbsPostFragment(bbsEntities.get(num).getTitle(), bbsEntities.get(num).getTid());
					((TabActivity) context).getLastFragment()
                            .startFragmentWithBackEnabled(healthPostFragment, "", context);
				}
			});
			
			break;
		}
	}else{
		isFirst=false;
	}
		return convertView;
	}
	
	private class LayoutHolder {
        LinearLayout layout;
    }
	//动态添加子标签
	 private void addChildTo(FixGridLayout flowLayout) {

	        // Adds one chip per tag in list order. The caller sets setLimited beforehand and
	        // clears the grid first when rebuilding.
	        for (int i = 0; i < healthTags.size(); i++) {
	            final TextView text = new TextView(context);
	            text.setTextSize(12);
	            text.setBackgroundResource(R.drawable.health_textview);
	            text.setGravity(Gravity.CENTER);
	            text.setPadding(10,10,10,10);
	            text.setText(healthTags.get(i).getTag_name());
	            Random random=new Random();
	    	    // nextInt(10) returns 0 to 9. Several values share a background: 0 and 9 share
	    	    // one, as do 1 and 8, and 2 and 7.
	    	    int num=random.nextInt(10);
	    	    if(num==0){
	    	    	text.setBackgroundResource(R.drawable.health_textview);
	    	    }
	    	    if(num==1){
	    	    	text.setBackgroundResource(R.drawable.health_textview2);
	    	    }
	    	    if(num==2){
	    	    	text.setBackgroundResource(R.drawable.health_textview3);
	    	    }
	    	    if(num==3){
	    	    	text.setBackgroundResource(R.drawable.health_textview4);
	    	    }
	    	    if(num==4){
	    	    	text.setBackgroundResource(R.drawable.health_textview5);
	    	    }
	    	    if(num==5){
	    	    	text.setBackgroundResource(R.drawable.health_textview6);
	    	    }
	    	    if(num==6){
	    	    	text.setBackgroundResource(R.drawable.health_textview7);
	    	    }
	    	    if(num==7){
	    	    	text.setBackgroundResource(R.drawable.health_textview3);
	    	    }
	    	    if(num==8){
	    	    	text.setBackgroundResource(R.drawable.health_textview2);
	    	    }
	    	    if(num==9){
	    	    	text.setBackgroundResource(R.drawable.health_textview);
	    	    }
	    	    if(num==10){
	    	    	text.setBackgroundResource(R.drawable.health_textview5);
	    	    }
	    	   
	            flowLayout.addView(text);
	            //点击事件
	            text.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The search URL is built from the chip's own text. Each reply is parsed
						// into the shared bbsFindEntity field, which the latest reply overwrites,
						// before the result fragment is started.
						String url= BbsApi.get_bbs_find(text.getText().toString());
						NetworkHandler.getInstance(context).stringRequest(Method.POST,url,new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								bbsFindEntity=BbsApi.bbs_find(response);
								BbsFindFragment bbsFindHealth=new BbsFindFragment(text.getText().toString(), bbsFindEntity);
								((TabActivity) context).getLastFragment().startFragmentWithBackEnabled(bbsFindHealth, "", context);
							}
						},null);
					}
				});
	            
	        }
	    }
	
		 	//顶部标签区
			   public  class HealthRightTop{
				   /**
				    * Holder for row 0, kept in the view tag. xian and xian2 are the two divider
				    * lines sized to width_l.
				    */
				   FixGridLayout fixGridLayout;
				   LinearLayout linearLayout;
				   TextView textView;
				   LinearLayout FZ;
				   ImageView imageView;
				   LinearLayout moreLayout;
				   View xian;
				   View xian2;
			   }
			   //更多调整
			   public class HealthRightGengDuo{
				   LinearLayout linearLayout;
				   ImageView imageView;
			   }
			 //大家都在关注
			   public class HealthRightCenter{
				   /**
				    * Holder for row 1. xian is the 10 pixel divider sized from xgtj, and ckgd
				    * carries the click that opens the selected entries.
				    */
				   RelativeLayout relativeLayout;
				   TextView ckgd;
				   View xian;
				   TextView xgtj;
			   }
			   //信息流
			   private class HealthMessageHolder {
				   /**
				    * Holder for post rows. data shows the formatted time, zan_num shows the view
				    * count, and zan is the like icon.
				    */
				   TextView title;
				   TextView data;
				   TextView zan_num;
				   ImageView zan;
				   TextView content;
				   LinearLayout layout;
				   ImageView one;
				   ImageView two;
				   ImageView three;
			 }
}
