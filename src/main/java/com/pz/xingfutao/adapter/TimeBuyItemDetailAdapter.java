/*
 * Binds a list of timed-purchase items to rows: position 0 is a static image header and each later
 * position shows the entity at position minus one. The entity status chooses between a plain row
 * and a countdown row, and binding a countdown row writes a new status back into its entity, which
 * can change that row's type on the next bind. The first countdown bind fills in a countdown for
 * every entity. One Handler Runnable then lowers all countdowns once a second and redraws the
 * list. Taps on a row or its button open an item detail fragment through the hosting TabActivity,
 * so the context must be a TabActivity.
 */
package com.pz.xingfutao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pz.xingfutao.entities.TimeBuyItemDetailEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.sub.ItemDetailFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.SystemMeasurementUtil;
import com.pz.xingfutao.utils.TimeUtil;
import com.zh.dayifu.R;

import java.util.List;

/**
 * The adapter keeps the caller's list and reads it on every call, so changes to that list show
 * after the next notifyDataSetChanged.
 */
public class TimeBuyItemDetailAdapter extends BaseAdapter {
	private Context context;
	private List<TimeBuyItemDetailEntity> buyItemDetailEntities;

	private static final int TIMEBUY_IMAGE = 0;
	private static final int TIMEBUY_ITEM = 1;
	private static final int TIMEBUY_ITEMSTART = 2;

	/**
	 * Integer quarter of the screen width, used as both width and height of every thumbnail
	 * request; a width of 1080 gives 270.
	 */
	private int QUARTER_THUMB_SIZE;

	public TimeBuyItemDetailAdapter(Context context,
			List<TimeBuyItemDetailEntity> buyItemDetailEntities) {
		this.context = context;
		this.buyItemDetailEntities = buyItemDetailEntities;
		QUARTER_THUMB_SIZE = SystemMeasurementUtil.getScreenWidth(context) / 4;
	}

	public boolean isSetTime() {
		return isSetTime;
	}

	/**
	 * Passing true makes the next countdown-row bind recompute every entity's countdown from its
	 * current time and dates.
	 */
	public void setSetTime(boolean isSetTime) {
		this.isSetTime = isSetTime;
	}

	@Override
	public int getCount() {
		// Adds one row for the header, so 3 entities give 4 rows; an empty list gives 0 and no
		// header is shown.
		return buyItemDetailEntities.size() > 0 ? buyItemDetailEntities.size() + 1
				: 0;
	}

	@Override
	public int getItemViewType(int position) {

		// Position 0 always gets the header type, and other positions read entity position - 1. A
		// null status counts as empty and gives the plain type.
		int type = TIMEBUY_IMAGE;
		if (position != 0) {
			TimeBuyItemDetailEntity buy = buyItemDetailEntities
					.get(position - 1);
			String status = buy.getStatus();
			if (status == null) {
				status = "";
			}
			// Only the two statuses that getView writes for upcoming or running sales select the
			// countdown layout. An entity that getView marked as ended falls back to the plain
			// layout on its next bind.
			type = status.equals("本商品抢购即将开始") || status.equals("开始") ? TIMEBUY_ITEMSTART
					: TIMEBUY_ITEM;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {

		// Three types give the header, plain and countdown layouts separate recycle pools, so a
		// convertView always matches the layout its case expects.
		return 3;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * A Handler built with no arguments posts to the Looper of the thread that creates the
	 * adapter, and that is where the countdown Runnable runs.
	 */
	private Handler handler = new Handler();
	/**
	 * Countdown of the row being bound, overwritten on every bind of a countdown row.
	 */
	private int mytime = 0;
	private boolean isSetTime = true;
	/**
	 * True while a ticking Runnable is posted, so later binds do not post a second one.
	 */
	boolean isStart;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);

		switch (getItemViewType(position)) {
		case TIMEBUY_IMAGE:
			// The header has no data to bind, so a recycled header view is returned unchanged.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_listview_timebuy_image, null, false);
			}
			break;

		case TIMEBUY_ITEM: {
			final TimeBuyItemDetailEntity buy = buyItemDetailEntities
					.get(position - 1);
			// Views are looked up once per inflated row, and recycled rows reuse the holder stored
			// as the tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_listview_timebuy_content, null, false);
				final BuyHolderKS buyHolder = new BuyHolderKS();
				buyHolder.thumb = (ImageView) convertView
						.findViewById(R.id.timebuy_thumb);
				buyHolder.thumb2 = (ImageView) convertView
						.findViewById(R.id.timebuy_thumb2);
				buyHolder.timeandtitle = (TextView) convertView
						.findViewById(R.id.timebuy_timeandtitle);
				buyHolder.promotePrice = (TextView) convertView
						.findViewById(R.id.timebuy_promotePrice);

				buyHolder.marketPrice = (TextView) convertView
						.findViewById(R.id.timebuy_marketPrice);
				buyHolder.look = (TextView) convertView
						.findViewById(R.id.timebuy_look);
				buyHolder.info = (RelativeLayout) convertView
						.findViewById(R.id.info2);
				convertView.setTag(buyHolder);
			}
			final BuyHolderKS buyHolder = (BuyHolderKS) convertView.getTag();
			//设置背景色
			buyHolder.info.setBackgroundColor(Color.parseColor("#e1e1e1"));
			String ptime = "【" + buy.getMon() + "月" + buy.getDay()
					+ "日" + "】";
			String ptimeandtitle = ptime + buy.getName();
			SpannableString pss = new SpannableString(ptimeandtitle);
			// Only the bracketed date is red. For month 3 and day 15 the prefix "【3月15日】" is 7
			// characters, so the span covers 0 to 7 and the name after it keeps the default color.
			pss.setSpan(new ForegroundColorSpan(Color.RED), 0, ptime.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			buyHolder.timeandtitle.setText(pss);
			buyHolder.promotePrice.setText("￥" + buy.getPromotePrice() + "元");

			buyHolder.marketPrice.setText("￥" + buy.getMarketPrice() + "元");
			//增加中划线
			buyHolder.marketPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);

			int start = buy.getPromoteStartDate();
			int end = buy.getPromoteEndDate();

			int dqtime = buy.getTime();
			buyHolder.look.setText("去看看");

			// The checks run in order: past end, then before start, then inside the inclusive
			// range. With start 100 and end 200, a time of 200 still counts as running here.
			if (dqtime > end) {

				buyHolder.thumb2.setImageResource(R.drawable.ico_js);

			} else if (start > dqtime) {

				buyHolder.thumb2.setImageResource(R.drawable.ico_wks);

			} else if (dqtime >= start && dqtime <= end) {
				//限时抢购进行中
				buyHolder.thumb2.setImageResource(R.drawable.ico_qg);
				buyHolder.look.setText("马上抢");
			}

			NetworkHandler.getInstance(context).imageRequest(buy.getThumb(),
					buyHolder.thumb, R.drawable.pre_load_image,
					R.drawable.error_image, null, QUARTER_THUMB_SIZE,
					QUARTER_THUMB_SIZE);

			// The button and the whole row open the same detail page with the entity id as a
			// string and the promotional price.
			buyHolder.look.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ItemDetailFragment timeDetailFragment = new ItemDetailFragment();
					Bundle bundle = new Bundle();
					bundle.putString("good_id", buy.getId() + "");
					bundle.putFloat("shop_price", buy.getPromotePrice());
					timeDetailFragment.setArguments(bundle);
					((TabActivity) context)
							.getLastFragment()
							.startFragmentWithBackEnabled(timeDetailFragment,
									"", context);

				};
			});

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ItemDetailFragment timeDetailFragment = new ItemDetailFragment();
					Bundle bundle = new Bundle();
					bundle.putString("good_id", buy.getId() + "");
					bundle.putFloat("shop_price", buy.getPromotePrice());
					timeDetailFragment.setArguments(bundle);
					((TabActivity) context)
							.getLastFragment()
							.startFragmentWithBackEnabled(timeDetailFragment,
									"", context);
				}
			});
		}
			break;
		// Rows whose status marks an upcoming or running sale, shown with a message and a
		// countdown.
		case TIMEBUY_ITEMSTART:
			//即将开始或正在进行的抢购，带倒计时
			final TimeBuyItemDetailEntity buy = buyItemDetailEntities
			.get(position - 1);
			int start = buy.getPromoteStartDate();
			int end = buy.getPromoteEndDate();
			int dqtime = buy.getTime();
			String status = buy.getStatus();
			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.item_listview_timebuy_content2, null, false);

				final BuyHolderKS buyHolder = new BuyHolderKS();

				buyHolder.thumb = (ImageView) convertView
						.findViewById(R.id.timebuy_thumb);
				buyHolder.thumb2 = (ImageView) convertView
						.findViewById(R.id.timebuy_thumb2);
				buyHolder.timeandtitle = (TextView) convertView
						.findViewById(R.id.timebuy_timeandtitle);
				buyHolder.promotePrice = (TextView) convertView
						.findViewById(R.id.timebuy_promotePrice);

				buyHolder.marketPrice = (TextView) convertView
						.findViewById(R.id.timebuy_marketPrice);
				buyHolder.look = (TextView) convertView
						.findViewById(R.id.timebuy_look);

				buyHolder.msg = (TextView) convertView
						.findViewById(R.id.startmsg);

				buyHolder.countdown = (TextView) convertView
						.findViewById(R.id.countdown);
				buyHolder.info = (RelativeLayout) convertView
						.findViewById(R.id.info2);
				convertView.setTag(buyHolder);

			}


			final BuyHolderKS buyHolder = (BuyHolderKS) convertView.getTag();

			start = buy.getPromoteStartDate();
			end = buy.getPromoteEndDate();
			dqtime = buy.getTime();
			buyHolder.look.setText("去看看");

			// The light background is the default. The ended branches below replace it with grey.
			buyHolder.info.setBackgroundColor(Color.parseColor("#fffde1"));
			// Both bounds are strict here. With start 100 and end 200, time 150 is running and 250
			// has ended, while exactly 100 or 200 falls to the upcoming branch. Each branch stores
			// its status in the entity, which getItemViewType reads later.
			if(dqtime>start&& dqtime<end){
				buyHolder.msg.setText("离恢复原价:");
				status = "开始";
				buy.setStatus(status);
				buyHolder.look.setText("马上抢");
			}else if(dqtime > end){
				buyHolder.msg.setText("抢购已结束:");
				status = "本商品抢购已结束";
				buy.setStatus(status);
				buyHolder.look.setText("去看看");
				buyHolder.look.setBackgroundResource(R.drawable.background_time_look_wks);
				buyHolder.info.setBackgroundColor(Color.parseColor("#e1e1e1"));
			}else {
				buyHolder.msg.setText("即将开始:");
				status = "本商品抢购即将开始";
				buy.setStatus(status);

			}

			// Fresh rows give every running item its own countdown, end minus dqtime, kept in
			// its entity, so a rebind or another row neither resets nor overwrites it. Example:
			// end 5000 and dqtime 3200 give 1800.
			if(isSetTime){
				for(TimeBuyItemDetailEntity item : buyItemDetailEntities){
					// Every entity is checked, not only the one being bound. An entity that is not
					// strictly inside its range gets 0, so the ticking Runnable skips it.
					boolean running = item.getTime()>item.getPromoteStartDate()&&item.getTime()<item.getPromoteEndDate();
					item.setCountdown(running?item.getPromoteEndDate()-item.getTime():0);
				}
				isSetTime = false;
			}
			// The countdown is measured in the same units as the start and end dates.
			// TimeUtil.toCountdown formats it, and the Runnable decrements it once per second.
			mytime = buy.getCountdown();

			// With no time left, the countdown text is set by one of the status branches below.
			if(mytime>0){
				buyHolder.countdown.setText(TimeUtil.toCountdown(mytime));
			}
			// The status is read again because the branch above may have just replaced it.
			status = buy.getStatus();
			if(mytime>0&&status.equals("开始")){

				if(!isStart){

					// One ticking Runnable serves every countdown row. It counts down each entity
					// and redraws the list, so each row shows its own item's time even after its
					// view was recycled for another row.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The callback reposts itself every 1000 ms while any countdown stays
							// positive. A row whose countdown reaches zero is drawn with the ended
							// look below.
							boolean ticking = false;
							for(TimeBuyItemDetailEntity item : buyItemDetailEntities){
								if(item.getCountdown()>0){
									item.setCountdown(item.getCountdown()-1);
									ticking = true;
								}
							}
							// Redrawing rebinds the visible rows, and each bind reads its entity's
							// lowered countdown into mytime.
							notifyDataSetChanged();
							if(ticking){
								handler.postDelayed(this, 1000);
							}else {
								isStart = false;
							}
						}
					}, 1000);
					isStart = true;
				}
			}else if(status.equals("开始")){
				// A running item whose own countdown has run out today
				buyHolder.info.setBackgroundColor(Color.parseColor("#e1e1e1"));
				buyHolder.msg.setText("抢购已结束:");
				buyHolder.countdown.setText("今天已结束");
				buyHolder.look.setText("去看看");
				buyHolder.look.setBackgroundResource(R.drawable.background_time_look_wks);
			}else if(status.equals("本商品抢购已结束")){
				buyHolder.msg.setText("抢购已结束:");
				buyHolder.countdown.setText("抢购已结束");
				buyHolder.look.setText("去看看");
				buyHolder.look.setBackgroundResource(R.drawable.background_time_look_wks);
				buyHolder.info.setBackgroundColor(Color.parseColor("#e1e1e1"));
			}else if (status.equals("本商品抢购即将开始")) {
				buyHolder.msg.setText("即将开始:");
				buyHolder.countdown.setText("21:00");
			}

			String date = "【"
					+ buy.getMon() + "月" + buy.getDay() + "日" + "】";
			String timeandtitle = date + buy.getName();
			SpannableString ss = new SpannableString(timeandtitle);
			ss.setSpan(new ForegroundColorSpan(Color.RED), 0, date.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			buyHolder.timeandtitle.setText(ss);
			buyHolder.promotePrice.setText("￥" + buy.getPromotePrice() + "元");

			buyHolder.marketPrice.setText("￥" + buy.getMarketPrice() + "元");

			buyHolder.marketPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);

			Log.d("time", start + "=" + end + "=" + dqtime);
			// Same icon rules as the plain row, but an upcoming status then swaps the icon at the
			// end. For example, time equal to start gets the upcoming status above, the running
			// icon here, and then the upcoming icon.
			if (dqtime > end) {

				buyHolder.thumb2.setImageResource(R.drawable.ico_js);

			} else if (start > dqtime) {

				buyHolder.thumb2.setImageResource(R.drawable.ico_wks);

			} else if (dqtime >= start && dqtime <= end) {
				buyHolder.thumb2.setImageResource(R.drawable.ico_qg);
				// not for a running item whose countdown has run out
				if(mytime>0||!status.equals("开始")){
					buyHolder.look.setText("马上抢");
				}
			}

			if(status.equals("本商品抢购即将开始")){
				buyHolder.thumb2.setImageResource(R.drawable.ico_ks);
			}

			// The thumbnail is requested on every bind so a recycled row never keeps another
			// item's image.
			NetworkHandler.getInstance(context).imageRequest(buy.getThumb(),
					buyHolder.thumb, R.drawable.pre_load_image,
					R.drawable.error_image, null, QUARTER_THUMB_SIZE,
					QUARTER_THUMB_SIZE);

			// Listeners are set again on every bind so that each one uses the entity now shown in
			// the recycled view.
			buyHolder.look.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ItemDetailFragment timeDetailFragment = new ItemDetailFragment();
					Bundle bundle = new Bundle();
					bundle.putString("good_id", buy.getId() + "");
					bundle.putFloat("shop_price", buy.getPromotePrice());
					timeDetailFragment.setArguments(bundle);
					((TabActivity) context)
							.getLastFragment()
							.startFragmentWithBackEnabled(timeDetailFragment,
									"", context);
				}
			});

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ItemDetailFragment timeDetailFragment = new ItemDetailFragment();
					Bundle bundle = new Bundle();
					bundle.putString("good_id", buy.getId() + "");
					bundle.putFloat("shop_price", buy.getPromotePrice());
					timeDetailFragment.setArguments(bundle);
					((TabActivity) context)
							.getLastFragment()
							.startFragmentWithBackEnabled(timeDetailFragment,
									"", context);

				}
			});
			break;

		default:
			break;
		}

		return convertView;
	}

	class BuyHolder {

		ImageView thumb;
		ImageView thumb2;
		TextView timeandtitle;
		TextView promotePrice;

		TextView marketPrice;
		TextView look;
		RelativeLayout info;

	}

	/**
	 * Holder for both item layouts. msg and countdown are looked up only for the countdown layout,
	 * so they stay null in holders built for plain rows.
	 */
	class BuyHolderKS {

		ImageView thumb;
		ImageView thumb2;
		TextView timeandtitle;
		TextView promotePrice;

		TextView marketPrice;
		TextView look;
		TextView msg;
		TextView countdown;
		RelativeLayout info;

	}
}
