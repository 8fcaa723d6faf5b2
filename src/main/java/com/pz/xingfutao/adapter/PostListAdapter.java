/*
 * Adapts one of two post lists to a ListView: board entities with delete, praise and open-post
 * actions, or plain post details drawn as hot-topic rows. The constructor used decides the mode.
 * In the first mode `posts` stays null and `list_all` drives every row; in the second, `posts`
 * does. One row is always added after the posts: a loading footer whose text follows `allLoaded`,
 * or an empty placeholder when there are no posts. Network replies for the delete and praise
 * actions change the shared entities and list, then redraw the rows.
 */
package com.pz.xingfutao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.BbsEntity;
import com.pz.xingfutao.entities.PostDetailEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.sub.BbsPostFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.FragmentUtil;
import com.pz.xingfutao.utils.TimeUtil;
import com.zh.dayifu.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostListAdapter extends BaseAdapter {
	private Context context;
	private List<BbsEntity> list_all;
	/**
	 * Picks the footer text; set by the first constructor or by setAllLoaded.
	 */
	private boolean allLoaded;

	/**
	 * Kept from the footer row when it is first inflated, so later binds can update its text.
	 */
	private TextView loadingText;

	/**
	 * The delete icon is made visible in getView only when this is false.
	 */
	private boolean delete;

	public PostListAdapter(Context context, List<BbsEntity> list_all,
			boolean allLoaded, boolean delete) {
		// Board mode: `posts` stays null, so size() and getView read `list_all`.
		this.context = context;
		this.list_all = list_all;
		this.allLoaded = allLoaded;
		this.delete = delete;
	}

	/**
	 * 论坛版块的帖子（PostListFragment），行与商城首页的热门话题相同；点击由列表处理
	 */
	private List<PostDetailEntity> posts;

	public PostListAdapter(Context context, List<PostDetailEntity> posts) {
		// Posts mode: `list_all` stays null and `allLoaded` starts false, so the footer reads
		// "正在加载..." until setAllLoaded(true) is called.
		this.context = context;
		this.posts = posts;
	}

	/** the look-ahead request answers after the list is shown: "全部加载完毕" or "正在加载..." */
	public void setAllLoaded(boolean allLoaded) {
		this.allLoaded = allLoaded;
		// Rebinds all rows so the footer picks up the new text.
		notifyDataSetChanged();
	}

	private int size() {
		// Prefers `posts` whenever it is set, which keeps each mode on its own list.
		return posts != null ? posts.size() : list_all.size();
	}

	@Override
	public int getCount() {
		// The extra row is the footer or the empty placeholder. For example, 5 posts give a count
		// of 6 (rows 0–4 are posts and row 5 is the footer), and 0 posts give 1.
		return size() + 1;
	}

	@Override
	public int getViewTypeCount() {
		// Three types let the ListView recycle a convertView only into a row of the same type, so
		// case 0 can read a MessageHolder tag from any reused view.
		return 3;
	}

	// 0: 帖子, 1: 底部加载提示, 2: 空列表
	@Override
	public int getItemViewType(int position) {
		if (size() != 0) {
			return position < size() ? 0 : 1;
		} else {
			return 2;
		}
	}

	@Override
	public Object getItem(int position) {
		// No item objects are handed out; clicks are handled by the row listeners set in getView
		// or by the list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		switch (getItemViewType(position)) {

		case 0:
			if (posts != null) {
				// Posts-mode rows skip the holder and use the shared hot-topic row binder.
				return getPostView(context, posts.get(position), convertView, inflater);
			}
			if (convertView == null) {
				// 创建视图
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

			if (!delete) {
				messageHolder.delete.setVisibility(View.VISIBLE);
			}

			/**
			 * 设置照片显示区域大小
			 */
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();

			// Gives the thumbnail strip a third of the screen width, less 20 px, as its height.
			// For example, a 1080 px wide screen gives 1080/3 - 20 = 340 px.
			int stripHeight = width / 3 - 20;
			LayoutParams params = new LayoutParams(width, stripHeight);
			messageHolder.layout.setLayoutParams(params);

			// 赋值
			final int num = position;
			// `entity` is captured so the delete and praise callbacks act on this post even if the
			// list has changed before the reply arrives.
			final BbsEntity entity = list_all.get(num);
			messageHolder.title.setText(list_all.get(num).getTitle());
			if (list_all.get(num).getMessage() != null
					&& !list_all.get(num).getMessage().equals("")) {
				messageHolder.content.setVisibility(View.VISIBLE);
				messageHolder.content.setText(Html.fromHtml(list_all.get(num)
						.getMessage()));
			} else {
				messageHolder.content.setVisibility(View.GONE);
			}

			// "1" means already praised and shows the highlighted icon; any other value shows the
			// normal one.
			if (list_all.get(num).getIs_praise().equals("1")) {
				messageHolder.zan.setImageResource(R.drawable.zan_highlight);
			} else {
				messageHolder.zan.setImageResource(R.drawable.zan_normal);
			}
			// 删除收藏的帖子
			messageHolder.delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends a GET request built from the stored user id and this post's tid. Reply
					// code "0x000" removes the entity and redraws the list, any other code shows a
					// toast, and replies without error_code are ignored.
					int user_id = XFSharedPreference.getInstance(context)
							.getUserId();
					String url = BbsApi.delete_collect(String.valueOf(user_id),
							list_all.get(num).getTid());
					NetworkHandler.getInstance(context).stringRequest(
							Method.GET, url, new Listener<String>() {

								@Override
								public void onResponse(String response) {
									try {
										JSONObject jsonObject = new JSONObject(
												response);
										if (jsonObject.has("error_code")) {
											String code = jsonObject
													.optString("error_code", "");
											if (code.equals("0x000")) {
												list_all.remove(entity);
												notifyDataSetChanged();
											} else {
												Toast.makeText(context,
														"服务器异常", Toast.LENGTH_SHORT)
														.show();
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, null);

				}
			});

			// 仅在尚未点赞时发送点赞请求
			messageHolder.zan.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only a post marked "0" is praised; the tid must parse as an int.
					if (list_all.get(num).getIs_praise().equals("0")) {
						int post_id = Integer
								.parseInt(list_all.get(num).getTid());
						int user_id = XFSharedPreference
								.getInstance(XFApplication.getInstance())
								.getUserId();
						String url = "http://bbsapi.shop.example/bbs/praise_api.php?post_id="
								+ post_id + "&user_id=" + user_id;
						// The icon is highlighted before the request is sent. The entity is set to
						// "1" only when the reply code is "0x000", and later binds redraw the icon
						// from that flag.
						messageHolder.zan
								.setImageResource(R.drawable.zan_highlight);
						NetworkHandler.getInstance(context).stringRequest(
								Method.POST, url, new Listener<String>() {

									@Override
									public void onResponse(String response) {
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											String code = jsonObject
													.optString("error_code", "");
											if (code.equals("0x000")) {
												entity.setIs_praise("1");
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

			// One, two or three thumbnails fill that many slots. The unused slots are set
			// INVISIBLE so they keep their width, and slot one is never hidden. An empty array
			// hides the whole strip.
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
					FragmentUtil.setImage(messageHolder.three, list_all
							.get(num).getImg_thumb()[2]);
					messageHolder.two.setVisibility(View.VISIBLE);
					messageHolder.three.setVisibility(View.VISIBLE);
				}
			} else {
				messageHolder.layout.setVisibility(View.GONE);
			}

			messageHolder.data
					.setText(TimeUtil.getTime(list_all.get(num).getTime()));
			messageHolder.zan_num.setText(list_all.get(num).getViews());
			// Opens the post with its title and tid on the last fragment of the host; `context`
			// must be a TabActivity for the cast to work.
			convertView.setOnClickListener(new OnClickListener() {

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
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_listview_footer_loading, null, false);
				loadingText = (TextView) convertView.findViewById(R.id.quote);
			}
			// The text is reset on every bind, so setAllLoaded takes effect when the footer is
			// drawn again.
			loadingText.setText(allLoaded ? "全部加载完毕" : "正在加载...");
			break;

		case 2:
			if (convertView == null) {
				// Shown as the only row when the list is empty.
				convertView = inflater.inflate(R.layout.wu, null, false);
			}

			break;
		}
		return convertView;
	}

	/** A forum post row, as the store home's hot topics show it too. */
	static View getPostView(Context context, PostDetailEntity post, View convertView, LayoutInflater inflater) {
		// No holder is used, so each bind looks up its views again. The avatar falls back to the
		// default login icon.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_tab_store_post_hot_topic, null, false);
		}
		NetworkHandler.getInstance(context).imageRequest(post.getAvatar(),
				(ImageView) convertView.findViewById(R.id.avatar), R.drawable.icon_login_avator);
		((TextView) convertView.findViewById(R.id.user_name)).setText(post.getUserName());
		((TextView) convertView.findViewById(R.id.title)).setText(post.getTitle());
		((TextView) convertView.findViewById(R.id.time_stamp)).setText(TimeUtil.humanizationTime(post.getTimestamp()));
		((TextView) convertView.findViewById(R.id.comment_count)).setText(String.valueOf(post.getCommentCount()));
		return convertView;
	}

	/**
	 * Holds the views of one board-mode row, looked up once when the row is inflated and read back
	 * from the tag on reuse.
	 */
	private class MessageHolder {
		RelativeLayout delete_layout;
		ImageView delete;
		TextView title;
		TextView data;
		TextView content;
		TextView zan_num;
		ImageView zan;

		LinearLayout layout;
		ImageView one;
		ImageView two;
		ImageView three;

	}
}
