/*
 * Builds the store home list from a flat list of blocks plus a list of forum posts. buildRows
 * groups the blocks into Row records, by kind and count, and runs again on each
 * notifyDataSetChanged, so callers change the lists and then notify. getView binds each Row by its
 * type; clicks push fragments on the current fragment of the TabActivity used as context. The
 * time-buy row also feeds a one-second Handler loop, started by setTime, that rewrites its
 * countdown text until the sale ends.
 */
package com.pz.xingfutao.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pz.xingfutao.entities.ImageBrickEntity;
import com.pz.xingfutao.entities.ImageFlowEntity;
import com.pz.xingfutao.entities.ImageHotEntity;
import com.pz.xingfutao.entities.ImageTimeBuyInfoEntity;
import com.pz.xingfutao.entities.PostDetailEntity;
import com.pz.xingfutao.entities.base.BaseTabStoreEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.sub.PostDetailFragment;
import com.pz.xingfutao.ui.sub.PostListFragment;
import com.pz.xingfutao.ui.sub.TimeBuyDetailFragment;
import com.pz.xingfutao.ui.sub.WebviewItemForumFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.FragmentUtil;
import com.pz.xingfutao.utils.SystemMeasurementUtil;
import com.pz.xingfutao.utils.TimeUtil;
import com.pz.xingfutao.widget.ViewPagerIndicator;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城首页：轮播（相邻的 flow 合成一行）、限时抢购（带倒计时）、热门（每行 3 个）、楼层（每层 1 大 5 小，
 * 楼层名和颜色取自 floor_name / floor_background），最后是论坛的热门话题（标题行带“更多”）。
 */
public class TabStoreAdapter extends BaseAdapter {

	private static final int TYPE_FLOW = 0;
	private static final int TYPE_TIME = 1;
	private static final int TYPE_HOT = 2;
	private static final int TYPE_BRICK = 3;
	private static final int TYPE_EXTRA = 4;
	private static final int TYPE_POST = 5;

	/**
	 * Blocks per row: 3 hot blocks, and 6 bricks per floor, the first as the large picture and the
	 * other 5 in SUB_IMAGES.
	 */
	private static final int HOT_COUNT = 3;
	private static final int BRICK_COUNT = 6;

	/**
	 * 热门话题“更多”打开的帖子列表的版块，0 为全部版块
	 */
	private static final String HOT_TOPIC_CATEGORY = "0";

	private static final int[] HOT_IMAGES = { R.id.hot_0, R.id.hot_1, R.id.hot_2 };
	private static final int[] HOT_TITLES = { R.id.title_0, R.id.title_1, R.id.title_2 };
	private static final int[] SUB_IMAGES = { R.id.sub_image_0, R.id.sub_image_1, R.id.sub_image_2, R.id.sub_image_3,
			R.id.sub_image_4 };
	private static final int[] SUB_TITLES = { R.id.sub_title_0, R.id.sub_title_1, R.id.sub_title_2, R.id.sub_title_3,
			R.id.sub_title_4 };

	private Context context;
	private List<BaseTabStoreEntity> datas;
	private List<PostDetailEntity> postDatas;
	/**
	 * Rebuilt from datas and postDatas by buildRows; getCount, getItem and getView all read this
	 * list.
	 */
	private List<Row> rows = new ArrayList<Row>();

	/**
	 * Names and colors are indexed by floor number modulo their length, so there may be fewer
	 * entries than floors.
	 */
	private String[] floorNames;
	private int[] floorColors;
	private int screenWidth;

	// 限时抢购倒计时：服务器时间 time 加上 setTime 之后过去的秒数
	private Handler handler = new Handler();
	/**
	 * The time-buy entity found by the last buildRows, or null when the data has none.
	 */
	private ImageTimeBuyInfoEntity timeEntity;
	/**
	 * Taken from elapsedRealtime, which is not changed by setting the wall clock, so the countdown
	 * follows real elapsed time.
	 */
	private long timeBase;
	/**
	 * The countdown label of the time row bound last; only that view is updated by the loop.
	 */
	private TextView countdownView;
	/**
	 * True while a tick is posted, so repeated setTime calls do not start a second loop.
	 */
	private boolean ticking;

	public TabStoreAdapter(Context context, List<BaseTabStoreEntity> datas, List<PostDetailEntity> postDatas) {
		this.context = context;
		this.datas = datas;
		this.postDatas = postDatas;
		screenWidth = SystemMeasurementUtil.getScreenWidth(context);
		floorNames = context.getResources().getStringArray(R.array.floor_name);
		TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.floor_background);
		floorColors = new int[backgrounds.length()];
		for (int i = 0; i < floorColors.length; i++) {
			// The fallback color is used for an entry of floor_background that holds no color.
			floorColors[i] = backgrounds.getColor(i, 0xffff5a3c);
		}
		backgrounds.recycle();
		buildRows();
	}

	/**
	 * Starts the time-buy countdown from now; called when the time-buy entity has been put in the
	 * data.
	 */
	public void setTime() {
		// A second call resets the base time but does not post another tick while one is pending.
		timeBase = SystemClock.elapsedRealtime();
		if (!ticking) {
			ticking = true;
			handler.postDelayed(tick, 1000);
		}
	}

	/**
	 * Runs on the main thread through handler, one second apart, until updateCountdown returns
	 * false.
	 */
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (updateCountdown()) {
				handler.postDelayed(this, 1000);
			} else {
				ticking = false;
			}
		}
	};

	/**
	 * Writes the countdown into the time row; false once the sale has ended.
	 */
	private boolean updateCountdown() {
		if (timeEntity == null || countdownView == null) {
			// Without an entity or a bound view there is nothing to write; true keeps the loop
			// alive so the text appears once the row is bound.
			return true;
		}
		// Server time plus whole seconds since setTime, e.g. time 1000 after 65 s gives 1065; with
		// start 1200 the label counts down 135 s to the start.
		int now = timeEntity.getTime() + (int) ((SystemClock.elapsedRealtime() - timeBase) / 1000);
		if (now < timeEntity.getStart()) {
			countdownView.setText("距开始 " + TimeUtil.toCountdown(timeEntity.getStart() - now));
		} else if (now < timeEntity.getEnd()) {
			countdownView.setText("距结束 " + TimeUtil.toCountdown(timeEntity.getEnd() - now));
		} else {
			countdownView.setText("抢购已结束");
			// Returning false ends the loop; only a new setTime call starts it again.
			return false;
		}
		return true;
	}

	@Override
	public void notifyDataSetChanged() {
		// Rows are rebuilt before the base class notifies, so the ListView reads the new count.
		buildRows();
		super.notifyDataSetChanged();
	}

	/**
	 * type is a view type; floor is set only for brick rows and position, an index into postDatas,
	 * only for post rows.
	 */
	private static class Row {
		int type;
		List<BaseTabStoreEntity> items = new ArrayList<BaseTabStoreEntity>();
		int floor;
		int position;

		Row(int type) {
			this.type = type;
		}
	}

	/**
	 * Any block that is none of the three classes counts as a brick.
	 */
	private int typeOf(BaseTabStoreEntity entity) {
		if (entity instanceof ImageTimeBuyInfoEntity) {
			return TYPE_TIME;
		} else if (entity instanceof ImageFlowEntity) {
			return TYPE_FLOW;
		} else if (entity instanceof ImageHotEntity) {
			return TYPE_HOT;
		}
		return TYPE_BRICK;
	}

	/**
	 * Groups the blocks into rows: every flow in one pager where the first flow is (the time-buy
	 * block is put at index 1, among the flows), adjacent hots by 3, adjacent bricks by 6 (one
	 * floor each), then the hot-topic header and one row per post.
	 */
	private void buildRows() {
		rows.clear();
		timeEntity = null;
		Row flowRow = null;
		int floor = 0;
		int i = 0;
		while (i < datas.size()) {
			int type = typeOf(datas.get(i));
			if (type == TYPE_FLOW) {
				// Only the first flow creates the row; later flows, even after other blocks, join
				// it, so the carousel stays where the first flow was.
				if (flowRow == null) {
					flowRow = new Row(TYPE_FLOW);
					rows.add(flowRow);
				}
				flowRow.items.add(datas.get(i));
				i++;
				continue;
			}
			// A time-buy block always makes a row of its own; e.g. 7 adjacent hot blocks give rows
			// of 3, 3 and 1.
			int max = type == TYPE_HOT ? HOT_COUNT : type == TYPE_BRICK ? BRICK_COUNT : 1;
			Row row = new Row(type);
			// The run stops at a block of another kind or at max, so 8 adjacent bricks give floors
			// 0 and 1 with 6 and 2 blocks.
			while (i < datas.size() && typeOf(datas.get(i)) == type && row.items.size() < max) {
				row.items.add(datas.get(i));
				i++;
			}
			if (type == TYPE_BRICK) {
				row.floor = floor++;
			} else if (type == TYPE_TIME) {
				// With more than one time-buy block, the last one drives the countdown.
				timeEntity = (ImageTimeBuyInfoEntity) row.items.get(0);
			}
			rows.add(row);
		}
		// The header row is added only when there are posts; each post row stores just its index.
		if (postDatas.size() > 0) {
			rows.add(new Row(TYPE_EXTRA));
			for (int j = 0; j < postDatas.size(); j++) {
				Row row = new Row(TYPE_POST);
				row.position = j;
				rows.add(row);
			}
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position).type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final Row row = rows.get(position);
		switch (row.type) {
		case TYPE_FLOW:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listview_tab_store_flow, null, false);
			}
			// a recycled pager keeps its page while its slides are the same
			if (convertView.getTag() != row.items) {
				// The tag is the identity of the row's items list; buildRows makes new lists, so
				// after each notifyDataSetChanged the pager gets a new adapter.
				convertView.setTag(row.items);
				ViewPager viewPager = (ViewPager) convertView.findViewById(R.id.view_pager);
				viewPager.setAdapter(new FlowPagerAdapter(row.items));
				((ViewPagerIndicator) convertView.findViewById(R.id.indicator)).setViewPager(
						viewPager, null);
			}
			break;
		case TYPE_TIME:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listview_tab_store_time, null, false);
			}
			bindTime(convertView, (ImageTimeBuyInfoEntity) row.items.get(0));
			break;
		case TYPE_HOT:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listview_tab_store_hot, null, false);
			}
			// Places past the row's blocks, e.g. the third in a row of 2, are made invisible by
			// bindImage.
			for (int i = 0; i < HOT_COUNT; i++) {
				bindImage((ImageView) convertView.findViewById(HOT_IMAGES[i]),
						(TextView) convertView.findViewById(HOT_TITLES[i]), i < row.items.size() ? row.items.get(i) : null,
						screenWidth / HOT_COUNT);
			}
			break;
		case TYPE_BRICK:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listview_tab_store_brick, null, false);
			}
			TextView block = (TextView) convertView.findViewById(R.id.block);
			// Floors cycle through the names and colors: with 4 names, floor 5 shows name 1.
			block.setText(floorNames[row.floor % floorNames.length]);
			block.setBackgroundColor(floorColors[row.floor % floorColors.length]);
			// The large picture is requested at half the screen width; the 5 small ones at a
			// third, with missing ones left invisible.
			bindImage((ImageView) convertView.findViewById(R.id.primary_image), null, row.items.get(0), screenWidth / 2);
			for (int i = 0; i < SUB_IMAGES.length; i++) {
				bindImage((ImageView) convertView.findViewById(SUB_IMAGES[i]),
						(TextView) convertView.findViewById(SUB_TITLES[i]),
						i + 1 < row.items.size() ? row.items.get(i + 1) : null, screenWidth / 3);
			}
			break;
		case TYPE_EXTRA:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listview_tab_store_extra, null, false);
			}
			// The header opens a PostListFragment with category "0".
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PostListFragment fragment = new PostListFragment();
					Bundle args = new Bundle();
					args.putString("category_id", HOT_TOPIC_CATEGORY);
					fragment.setArguments(args);
					push(fragment, context.getString(R.string.fragment_tab_forum_hot_desc));
				}
			});
			break;
		case TYPE_POST:
			final PostDetailEntity post = postDatas.get(row.position);
			// The post row's view comes from PostListAdapter.getPostView, which reuses
			// convertView.
			convertView = PostListAdapter.getPostView(context, post, convertView, inflater);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PostDetailFragment fragment = new PostDetailFragment();
					Bundle args = new Bundle();
					args.putString("post_id", post.getPostId());
					args.putInt("list_position", row.position);
					fragment.setArguments(args);
					push(fragment, context.getString(R.string.title_post_detail));
				}
			});
			break;
		}
		return convertView;
	}

	private void bindTime(View view, final ImageTimeBuyInfoEntity entity) {
		// Each bind points the loop at this row's label, then writes it at once so the text does
		// not wait for the next tick.
		countdownView = (TextView) view.findViewById(R.id.timebuy_startandendtime);
		updateCountdown();
		((TextView) view.findViewById(R.id.timebuy_title)).setText(entity.getStatus());
		((TextView) view.findViewById(R.id.timebuy_starttime)).setText(TimeUtil.getTime(String.valueOf(entity.getStart()))
				+ " 开抢");
		NetworkHandler.getInstance(context).imageRequest(entity.getThumb(),
				(ImageView) view.findViewById(R.id.timebuy_img), R.drawable.pre_load_image, R.drawable.error_image, null,
				screenWidth / 3, screenWidth / 3);
		view.findViewById(R.id.time).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				push(new TimeBuyDetailFragment(), "限时抢购");
			}
		});

		((TextView) view.findViewById(R.id.timebuy_bbsname)).setText(entity.getBbsName());
		((TextView) view.findViewById(R.id.timebuy_bbsinfo)).setText(entity.getBbsInfo());
		NetworkHandler.getInstance(context).imageRequest(entity.getBbsImg(),
				(ImageView) view.findViewById(R.id.timebuy_bbsimg), R.drawable.pre_load_image);
		view.findViewById(R.id.time_forum).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrl(entity.getBbsUrl(), entity.getBbsName());
			}
		});

		((TextView) view.findViewById(R.id.timebuy_newname)).setText(entity.getNewName());
		((TextView) view.findViewById(R.id.timebuy_newinfo)).setText(entity.getNewInfo());
		NetworkHandler.getInstance(context).imageRequest(entity.getNewImg(),
				(ImageView) view.findViewById(R.id.timebuy_newimg), R.drawable.pre_load_image);
		view.findViewById(R.id.time_new).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrl(entity.getNewUrl(), entity.getNewName());
			}
		});
	}

	/**
	 * Picture (and title) of a block; a missing block leaves the place empty.
	 */
	private void bindImage(ImageView image, TextView title, final BaseTabStoreEntity entity, int size) {
		if (entity == null) {
			// INVISIBLE keeps the place in the grid; the listener is cleared so a recycled place
			// no longer opens an earlier block.
			image.setVisibility(View.INVISIBLE);
			image.setOnClickListener(null);
			if (title != null) {
				title.setVisibility(View.INVISIBLE);
			}
			return;
		}
		image.setVisibility(View.VISIBLE);
		NetworkHandler.getInstance(context).imageRequest(entity.getImage(), image, R.drawable.pre_load_image,
				R.drawable.error_image, null, size, size);
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentUtil.startImageMappingFragment(context, entity.getMap());
			}
		});
		if (title != null) {
			title.setVisibility(View.VISIBLE);
			title.setText(entity.getTitle());
		}
	}

	private void openUrl(String url, String title) {
		WebviewItemForumFragment fragment = new WebviewItemForumFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		push(fragment, title);
	}

	/**
	 * Fragments open on top of the TabActivity's last fragment, with the given text as the tag.
	 */
	private void push(BaseTitleFragment fragment, String tag) {
		((TabActivity) context).getLastFragment().startFragmentWithBackEnabled(fragment, tag, context);
	}

	/**
	 * 轮播的图片页
	 */
	private class FlowPagerAdapter extends PagerAdapter {

		private List<BaseTabStoreEntity> items;

		FlowPagerAdapter(List<BaseTabStoreEntity> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own ImageView, returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final BaseTabStoreEntity entity = items.get(position);
			ImageView image = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_viewpager_tab_store_flow,
					container, false);
			NetworkHandler.getInstance(context).imageRequest(entity.getImage(), image, R.drawable.pre_load_image,
					R.drawable.error_image, null, screenWidth, screenWidth);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentUtil.startImageMappingFragment(context, entity.getMap());
				}
			});
			// The page is added to the container here, as PagerAdapter requires, and removed again
			// in destroyItem.
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
