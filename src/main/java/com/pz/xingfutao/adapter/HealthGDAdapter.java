/*
 * Binds a list of forum post entities to list rows and adds one trailing footer row whose text
 * shows whether more posts are loading. Each post row shows its title, HTML message, time, view
 * count, a praise icon and up to three thumbnails. Tapping the row opens the post in a
 * BbsPostFragment. Tapping the delete icon sends a GET request and, on success, removes the post
 * from the list and redraws. Tapping the praise icon sends a POST request. The list is held by
 * reference, so a removal also changes the caller's list, and the caller updates the footer
 * through setLoadedAll.
 */
package com.pz.xingfutao.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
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
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.sub.BbsPostFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.FragmentUtil;
import com.pz.xingfutao.utils.TimeUtil;
import com.zh.dayifu.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthGDAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The same list object the caller passed in; removals made after a delete change it for the
	 * caller as well.
	 */
	private List<BbsEntity> list_all;
	private boolean loadedAll;
	/**
	 * The footer's text view. It is assigned only when a footer view is inflated, and a recycled
	 * footer keeps using the last one assigned.
	 */
	private TextView loading;
	/**
	 * 0 默认是删除 1 我的收藏
	 */
	private boolean delete;

	public HealthGDAdapter(Context context, List<BbsEntity> list_all,
			boolean loadedAll, boolean delete) {
		this.context = context;
		this.list_all = list_all;
		this.loadedAll = loadedAll;
		this.delete = delete;
	}

	/** the look-ahead request answers after the list is shown: true shows "全部加载完毕" */
	public void setLoadedAll(boolean loadedAll) {
		this.loadedAll = loadedAll;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// The extra slot is the footer, so an empty list still yields one row, the footer alone.
		return list_all.size() + 1;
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

		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		// Only the last position, which equals list_all.size(), is the footer (type 1); every
		// lower position is a post row (type 0).
		return (position < list_all.size()) ? 0 : 1;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		switch (getItemViewType(position)) {
		case 0:
			// Views are looked up once and cached in a MessageHolder on the view's tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bbs_message, null,
						false);
				MessageHolder messageHolder = new MessageHolder();
				messageHolder.delete = (ImageView) convertView
						.findViewById(R.id.delete_shoucang);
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
			final MessageHolder messageHolder = (MessageHolder) convertView
					.getTag();

			// The icon is only ever made visible here, never hidden. When delete is true, the
			// visibility from the layout stays in place.
			if (!delete) {
				messageHolder.delete.setVisibility(View.VISIBLE);
			}
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			// The image strip is the full screen width and a third of it less 20 pixels tall; for
			// example, width 1080 gives height 340.
			int height = (width / 3) - 20;
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					width, height);
			messageHolder.layout.setLayoutParams(linearParams);

			// The listeners below capture this index. After a removal, notifyDataSetChanged
			// rebinds every row, so the listeners then hold the shifted indexes.
			final int num = position;
			messageHolder.title.setText(list_all.get(num).getTitle());
			// A null or empty message hides the content view, so the row shrinks to the title,
			// images and footer data.
			if (list_all.get(num).getMessage() == null
					|| list_all.get(num).getMessage().equals("")) {
				messageHolder.content.setVisibility(View.GONE);
			} else {
				messageHolder.content.setVisibility(View.VISIBLE);
				messageHolder.content.setText(Html.fromHtml(list_all
						.get(num).getMessage()));
			}

			// Exactly "1" shows the highlighted icon; any other value shows the normal one.
			if (list_all.get(num).getIs_praise().equals("1")) {
				messageHolder.zan.setImageResource(R.drawable.zan_highlight);
			} else {
				messageHolder.zan.setImageResource(R.drawable.zan_normal);
			}
			messageHolder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The request identifies the stored user id and this post's tid.
					String url = BbsApi.delete_collect(String
							.valueOf(XFSharedPreference.getInstance(context)
									.getUserId()),
							list_all.get(num).getTid());
					NetworkHandler.getInstance(context).stringRequest(
							Method.GET, url, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {

										JSONObject jsonObject = new JSONObject(
												response);
										// A reply without error_code does nothing. The success
										// code removes the row and redraws. Any other code shows a
										// short server-error toast. A reply that is not JSON only
										// prints a stack trace.
										if (jsonObject.has("error_code")) {
											if (jsonObject.optString(
													"error_code", "").equals(
													"0x000")) {
												list_all.remove(num);
												notifyDataSetChanged();
											} else {
												Toast.makeText(context,
														"服务器异常", Toast.LENGTH_SHORT).show();
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							}, null);

				}
			});
			messageHolder.zan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A like is only sent when the post is not yet liked. The icon is highlighted
					// at once, before the server answers, and is not reverted on failure. The
					// entity's praise flag is set when the server accepts the like.
					if (list_all.get(num).getIs_praise().equals("0")) {
				
						// The tid must be numeric, because Integer.parseInt throws
						// NumberFormatException otherwise.
						int pid = Integer.parseInt(list_all.get(num).getTid());
						int uid = XFSharedPreference.getInstance(
								XFApplication.getInstance()).getUserId();
						
						String url = "http://bbs-api.example/bbs/praise_api.php?post_id="+pid+"&user_id="+uid;  
						messageHolder.zan
								.setImageResource(R.drawable.zan_highlight);
						NetworkHandler.getInstance(context).stringRequest(
								Method.POST, url,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										try {
											JSONObject jsonObject = new JSONObject(
													response);

											// optString gives "" when error_code is missing, so
											// such a reply counts as not accepted, and the praise
											// flag stays "0".
											if (jsonObject.optString(
													"error_code", "").equals(
													"0x000")) {
												list_all.get(num).setIs_praise("1");
												Toast.makeText(context, "点赞成功",
														Toast.LENGTH_SHORT)
														.show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								}, null);

					}
				}
			});

			// Thumbnail counts of 1, 2 and 3 each set up their own images. Unused slots are made
			// INVISIBLE, not GONE, so the remaining images keep their width. With no thumbnails
			// the whole strip is hidden.
			if (list_all.get(num).getImg_thumb().length > 0) {
				messageHolder.layout.setVisibility(View.VISIBLE);
				if (list_all.get(num).getImg_thumb().length == 1) {
					FragmentUtil.setImage(messageHolder.one, list_all.get(num)
							.getImg_thumb()[0]);
					messageHolder.two.setVisibility(View.INVISIBLE);
					messageHolder.three.setVisibility(View.INVISIBLE);
				}

				if (list_all.get(num).getImg_thumb().length == 2) {
					FragmentUtil.setImage(messageHolder.one, list_all.get(num)
							.getImg_thumb()[0]);
					FragmentUtil.setImage(messageHolder.two, list_all.get(num)
							.getImg_thumb()[1]);
					messageHolder.two.setVisibility(View.VISIBLE);
					messageHolder.three.setVisibility(View.INVISIBLE);
				}

				if (list_all.get(num).getImg_thumb().length == 3) {
					FragmentUtil.setImage(messageHolder.one, list_all.get(num)
							.getImg_thumb()[0]);
					FragmentUtil.setImage(messageHolder.two, list_all.get(num)
							.getImg_thumb()[1]);
					FragmentUtil.setImage(messageHolder.three, list_all.get(num)
							.getImg_thumb()[2]);
					messageHolder.two.setVisibility(View.VISIBLE);
					messageHolder.three.setVisibility(View.VISIBLE);
				}
			} else {
				messageHolder.layout.setVisibility(View.GONE);
			}

			messageHolder.data.setText(TimeUtil.getTime(list_all.get(num)
					.getTime()));
			// The number beside the praise icon is the entity's views value.
			messageHolder.zan_num.setText(list_all.get(num).getViews());
			// The context must be a TabActivity, because it is cast to one to push the post
			// fragment with back navigation.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BbsPostFragment bbsPostFragment = new BbsPostFragment(
							list_all.get(num).getTitle(), list_all.get(num)
									.getTid());
					((TabActivity) context).getLastFragment()
							.startFragmentWithBackEnabled(bbsPostFragment, "",
									context);
				}
			});

			break;
		case 1:
			// The footer layout is inflated only when no recycled footer view is given.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_listview_footer_loading, null, false);
				loading = (TextView) convertView.findViewById(R.id.quote);
			}
			// Here loadedAll true means everything is loaded; otherwise the footer says loading is in
			// progress.
			loading.setText(loadedAll ? "全部加载完毕" : "正在加载...");
			break;
		}
		return convertView;
	}

	/**
	 * Cached child views of one post row, stored on the row's tag. delete_layout is never assigned
	 * in this adapter.
	 */
	private class MessageHolder {
		RelativeLayout delete_layout;
		ImageView delete;
		/** 标题 */
		TextView title;
		/**内容*/
		TextView content;
		/** 日期 */
		TextView data;
		/** 赞数量 */
		TextView zan_num;
		/** 赞标志 */
		ImageView zan;
		/** 图片的线性布局 */
		LinearLayout layout;
		/** 第一张图片 */
		ImageView one;
		/** 第二张图片*/
		ImageView two;
		/** 第三张图片*/
		ImageView three;

	}
}
