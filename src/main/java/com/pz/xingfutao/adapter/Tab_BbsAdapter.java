/*
 * Renders a forum tab as one list with four row kinds: a banner at position 0, a row of three
 * category switches at position 1, one row per post, and a "more" button at the end. The
 * constructor calls getData, which splits the TabBbsEntity's info into three category lists and
 * starts on the first one. getItemViewType maps each position to a row kind, and getView fills a
 * recycled view of that kind. Tapping a category switch replaces list_all and title and calls
 * notifyDataSetChanged, so the count, the post rows and the footer's target are all worked out
 * again from the new list.
 */
package com.pz.xingfutao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.BbsBannerEntity;
import com.pz.xingfutao.entities.BbsEntity;
import com.pz.xingfutao.entities.BbsInfoEntity;
import com.pz.xingfutao.entities.TabBbsEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.sub.BbsPostFragment;
import com.pz.xingfutao.ui.sub.GengduoFragment;
import com.pz.xingfutao.ui.sub.WebviewItemForumFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.FragmentUtil;
import com.pz.xingfutao.utils.TimeUtil;
import com.zh.dayifu.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Tab_BbsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The list that is currently shown. It always points at one of the three category lists and is
	 * replaced, not copied, when a category is switched.
	 */
	List<BbsEntity> list_all;
	List<BbsEntity> xiu_list;
	List<BbsEntity> zhang_list;
	List<BbsEntity> yue_list;

	/**
	 * Name of the selected category, passed to GengduoFragment by the footer. Its starting value
	 * matches the category that getData shows first.
	 */
	String title = "秀私照";

	private TabBbsEntity tabBbsEntity;

	public Tab_BbsAdapter(Context context, TabBbsEntity tabBbsEntity) {
		this.context = context;
		this.tabBbsEntity = tabBbsEntity;
		// getCount and getItemViewType read list_all, so it has to be filled here before the list
		// asks for rows. list_all is set only if the info contains the first category name.
		getData();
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
	public int getCount() {
		// Posts plus three fixed rows: banner, switches and footer. For example, 5 posts give 8
		// rows: 0 is the banner, 1 the switches, 2 to 6 the posts and 7 the footer.
		return list_all.size() + 3;// 此处加了一条返回header和footView
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BannerHolder bannerHolder = null;
		FootHolder footHolder = null;

		LayoutInflater inflater = LayoutInflater.from(context);

		// getViewTypeCount returns 4, so the ListView only hands back a convertView of the same
		// type, which keeps each getTag cast below valid.
		int type = getItemViewType(position);

		switch (type) {
		case 0:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bbs_banner, null,
						false);
				bannerHolder = new BannerHolder();
				bannerHolder.banner = (ImageView) convertView
						.findViewById(R.id.bbs_banner);
				
				convertView.setTag(bannerHolder);
			}
			
			// The holder is read outside the null check so that a recycled banner view is rebound
			// as well.
			bannerHolder = (BannerHolder) convertView.getTag();
							
			// Only the first banner entry is used, so getBanner() must hold at least one item.
			FragmentUtil.setImage(bannerHolder.banner,
					tabBbsEntity.getBanner().get(0).getBanner_image());
			
			// The cast to TabActivity requires the adapter's context to be that activity. The
			// fragment opens on top of its last fragment with back navigation enabled.
			bannerHolder.banner.setOnClickListener(new View.OnClickListener() {								
				public void onClick(View arg0) {									
					WebviewItemForumFragment infoFragment = new WebviewItemForumFragment();
					Bundle bundle = new Bundle();
					bundle
							.putString("url", tabBbsEntity.getBanner().get(0)
									.getBanner_url());
					infoFragment.setArguments(bundle);
					((TabActivity) context).getLastFragment()
							.startFragmentWithBackEnabled(infoFragment, "",
									context);
				}
			});

			break;
		case 1:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bbs_text, null, false);
				TextHolder textHolder = new TextHolder();
				textHolder.xiu = (TextView) convertView.findViewById(R.id.xiu);
				textHolder.zhang = (TextView) convertView.findViewById(R.id.zhang);
				textHolder.yue = (TextView) convertView.findViewById(R.id.yue);
				// A newly inflated switch row starts with the first category highlighted, which
				// matches getData's initial list.
				textHolder.xiu.setBackgroundResource(R.drawable.text_addstyle4);
				convertView.setTag(textHolder);
			}
			// Declared final so the click listeners below can restyle all three switches.
			final TextHolder textHolder = (TextHolder) convertView.getTag();
			
			textHolder.xiu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					// Each switch listener follows the same order: swap the list, set the title,
					// highlight only its own switch and recolour the other two, then notify.
					list_all = xiu_list;
					title = "秀私照";
					textHolder.xiu.setBackgroundResource(R.drawable.text_addstyle4);
					textHolder.zhang.setBackgroundResource(0);
					textHolder.yue.setBackgroundResource(0);			
					textHolder.xiu.setTextColor(context.getResources().getColor(R.color.bbs_list_color));
					textHolder.zhang.setTextColor(context.getResources().getColor(R.color.global_highlight_color));
					textHolder.yue.setTextColor(context.getResources().getColor(R.color.global_highlight_color));						
					// Notifying makes the ListView call getCount and getItemViewType again, so
					// post rows and the footer position follow the new list's size.
					notifyDataSetChanged();
				}
			});
						
			textHolder.zhang.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					list_all = zhang_list;
					title = "涨姿势";
					textHolder.xiu.setBackgroundResource(0);
					textHolder.zhang.setBackgroundResource(R.drawable.text_addstyle2);
					textHolder.yue.setBackgroundResource(0);												
					textHolder.xiu.setTextColor(context.getResources().getColor(R.color.global_highlight_color));
					textHolder.zhang.setTextColor(context.getResources().getColor(R.color.bbs_list_color));
					textHolder.yue.setTextColor(context.getResources().getColor(R.color.global_highlight_color));																	
					notifyDataSetChanged();
				}
			});
						
			textHolder.yue.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					list_all = yue_list;
					title = "约不约";
					textHolder.xiu.setBackgroundResource(0);
					textHolder.zhang.setBackgroundResource(0);
					textHolder.yue.setBackgroundResource(R.drawable.text_addstyle3);									
					textHolder.xiu.setTextColor(context.getResources().getColor(R.color.global_highlight_color));
					textHolder.zhang.setTextColor(context.getResources().getColor(R.color.global_highlight_color));
					textHolder.yue.setTextColor(context.getResources().getColor(R.color.bbs_list_color));						
					notifyDataSetChanged();
				}
			});						
			break;
		case 2:
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.bbs_message, null, false);
				MessageHolder messageHolder = new MessageHolder();
				messageHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				messageHolder.data = (TextView) convertView
						.findViewById(R.id.data);
				messageHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				messageHolder.zan_num = (TextView) convertView
						.findViewById(R.id.zan_num);
				messageHolder.zan = (ImageView) convertView
						.findViewById(R.id.zan);
				messageHolder.layout = (LinearLayout) convertView
						.findViewById(R.id.image_Line);
				messageHolder.one = (ImageView) convertView
						.findViewById(R.id.one);
				messageHolder.two = (ImageView) convertView
						.findViewById(R.id.two);
				messageHolder.three = (ImageView) convertView
						.findViewById(R.id.three);
				convertView.setTag(messageHolder);
			}
			final MessageHolder messageHolder = (MessageHolder) convertView.getTag();
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			// Three thumbnails share the screen width. On a 1080-pixel display, imageWidth is 1080
			// / 3 - 20 = 340, and the image strip is set to 1080 by 340.
			int imageWidth = (width / 3) - 20;
			LinearLayout.LayoutParams oneParam = new LinearLayout.LayoutParams(imageWidth, imageWidth);
			LinearLayout.LayoutParams twoParam = new LinearLayout.LayoutParams(
					width, imageWidth);
			messageHolder.layout.setLayoutParams(twoParam);
			// Post rows start at position 2, so position 2 maps to list index 0. num is captured
			// by the listeners below.
			final int num = position - 2;
			messageHolder.title.setText(list_all.get(num).getTitle());// 标题
			// A message that is blank after trimming hides the content view. Otherwise the message
			// is rendered as HTML.
			if (list_all.get(num).getMessage().trim().equals("")) {
				messageHolder.content.setVisibility(View.GONE);
			} else {
				messageHolder.content.setVisibility(View.VISIBLE);
				messageHolder.content.setText(Html.fromHtml(list_all.get(num)
						.getMessage()));
			}
			// A praise flag of "1" shows the highlighted icon. Any other value shows the normal
			// icon.
			if (list_all.get(num).getIs_praise().equals("1")) {
				messageHolder.zan.setImageResource(R.drawable.zan_highlight);
			} else {
				messageHolder.zan.setImageResource(R.drawable.zan_normal);
			}
			
			messageHolder.zan.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// A request is sent only when the flag is "0". Any other value ignores the
					// tap.
					if (list_all.get(num).getIs_praise().equals("0")) {
						final BbsEntity entity = list_all.get(num);
						// The post's tid must parse as an int, or parseInt throws.
						int post_id = Integer.parseInt(list_all.get(num)
								.getTid());
						int user_id = XFSharedPreference.getInstance(
								XFApplication.getInstance()).getUserId();
						String url = "http://bbsapi.example" + "/bbs/praise_api.php"
								+ "?post_id=" + post_id + "&" + "user_id="
								+ user_id;
						// The icon is highlighted before the server replies. The entity flag
						// changes only on success, so if the reply is not a success, the row shows
						// the normal icon again when it is next rebound.
						messageHolder.zan
								.setImageResource(R.drawable.zan_highlight);
						NetworkHandler.getInstance(context).stringRequest(
								Request.Method.POST, url,
								new Response.Listener<String>() {
									public void onResponse(String response) {										
										try {											
											JSONObject json = new JSONObject(
													response);
											// A missing error_code becomes an empty string, so
											// only an exact "0x000" counts as success. A body that
											// is not JSON is caught and printed.
											String error_code = json.optString(
													"error_code", "");											
											if (error_code
													.equals("0x000")) {												
												Toast.makeText(context,
														"点赞成功",
														Toast.LENGTH_SHORT)
														.show();
												// The entity was captured before the request, so the
												// flag is set on that post even if the category
												// changed in the meantime.
												entity.setIs_praise("1");
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, null);
					}
				}
			});
			// One thumbnail fills the first slot. Two fill the first two. Three or more fill all
			// three, and any extra thumbnails are ignored. An empty array hides the whole strip.
			if (list_all.get(num).getImg_thumb().length > 0) {
				messageHolder.layout.setVisibility(View.VISIBLE);
				if (list_all.get(num).getImg_thumb().length == 1) {
					FragmentUtil.setImage(messageHolder.one,
							list_all.get(num).getImg_thumb()[0]);
					// INVISIBLE keeps the empty slots' space, so a single image keeps its
					// one-third width instead of stretching.
					messageHolder.two.setVisibility(ImageView.INVISIBLE);
					messageHolder.three.setVisibility(ImageView.INVISIBLE);
				}
				if (list_all.get(num).getImg_thumb().length == 2) {
					FragmentUtil.setImage(messageHolder.one,
							list_all.get(num).getImg_thumb()[0]);
					FragmentUtil.setImage(messageHolder.two,
							list_all.get(num).getImg_thumb()[1]);
					messageHolder.two.setVisibility(ImageView.VISIBLE);
					messageHolder.three.setVisibility(ImageView.INVISIBLE);
				}
				if (list_all.get(num).getImg_thumb().length >= 3) {
					FragmentUtil.setImage(messageHolder.one,
							list_all.get(num).getImg_thumb()[0]);
					FragmentUtil.setImage(messageHolder.two,
							list_all.get(num).getImg_thumb()[1]);
					FragmentUtil.setImage(messageHolder.three,
							list_all.get(num).getImg_thumb()[2]);
					messageHolder.two.setVisibility(ImageView.VISIBLE);
					messageHolder.three.setVisibility(ImageView.VISIBLE);
				}
			} else {
				messageHolder.layout.setVisibility(View.GONE);
			}
			messageHolder.data.setText(TimeUtil
					.getTime(list_all.get(num).getTime()));// 发帖时间
			// The count next to the praise icon is filled from the post's views value.
			messageHolder.zan_num.setText(list_all.get(num).getViews());
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Opens the post's detail with its title and tid, again through TabActivity's
					// last fragment.
					BbsPostFragment bbsPostFragment = new BbsPostFragment(
							list_all.get(num).getTitle(),
							list_all.get(num).getTid());
					((TabActivity) context).getLastFragment()
							.startFragmentWithBackEnabled(bbsPostFragment, "",
									context);
				}
			});
			break;
		case 3:
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.list_footer, null, false);
				footHolder = new FootHolder();
				footHolder.gengduo = (Button) convertView
						.findViewById(R.id.gengduo_btn);
				convertView.setTag(footHolder);
			}
			footHolder = (FootHolder) convertView.getTag();
			
			footHolder.gengduo.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					// The fragment receives the title of the currently selected category, because
					// title is read when the button is tapped.
					GengduoFragment gengduoFragment = new GengduoFragment(title, "0", 1);
					((TabActivity) context).getLastFragment().startFragmentWithBackEnabled(gengduoFragment, "", context);
				}
			});
			break;
		}

		return convertView;
	}

	private class BannerHolder {
		ImageView banner;
	}

	private class TextHolder {
		TextView xiu, zhang, yue;
	}

	private class MessageHolder {

		TextView title; // 标题
		TextView data;// 发布日期
		TextView content;// 内容
		TextView zan_num;
		ImageView zan;
		LinearLayout layout;
		ImageView one, two, three;// 可变成图片
	}

	private class FootHolder {
		Button gengduo;
	}

	
	/**
	 * Scans every info entry and stores each of the three known categories' content by exact name
	 * match. Unknown names are skipped, and if a name repeats, the later entry wins.
	 */
	public void getData() {

		String category_name;
		for (int i = 0; i < tabBbsEntity.getInfo().size(); i++) {
			category_name = tabBbsEntity.getInfo().get(i).getCategory_name();
			if (category_name.equals("秀私照")) {
				xiu_list = tabBbsEntity.getInfo().get(i).getCategory_content();
				// The first category is also the one shown initially.
				list_all = xiu_list;
			} else if (category_name.equals("涨姿势")) {
				zhang_list = tabBbsEntity.getInfo().get(i).getCategory_content();
			} else if (category_name.equals("约不约")) {
				yue_list = tabBbsEntity.getInfo().get(i).getCategory_content();
			}

		}
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// With 5 posts, position 0 gives 0, 1 gives 1, 2 to 6 give 2 (below 5 + 2), and 7 gives 3.
		int itemType = 2;
		if (position == 0) {
			itemType = 0;
		} else if (position == 1) {
			itemType = 1;

		} else if (position < list_all.size() + 2) {
			itemType = 2;

		} else {
			itemType = 3;
		}
		return itemType;
	}

}
