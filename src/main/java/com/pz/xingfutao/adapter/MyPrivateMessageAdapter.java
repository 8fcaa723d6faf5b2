/*
 * Lists the messages of one conversation as chat bubbles. For each row it picks one of two layouts
 * by comparing the message's sender id with the stored user id. getItemViewType makes that choice
 * and getView uses it only when it must inflate, because ListView hands back a recycled view of
 * the same type. Every row then gets the sender's avatar, a humanized time and the formatted
 * content.
 */
package com.pz.xingfutao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.PrivateMessageEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.utils.SystemMeasurementUtil;
import com.pz.xingfutao.utils.TextViewUtil;
import com.pz.xingfutao.utils.TimeUtil;
import com.zh.dayifu.R;

import java.util.List;

/**
 * Chat bubbles of one conversation, oldest first: the logged-in user's own messages on the right
 * (item_listview_private_message_me), the other side's on the left (_other).
 */
public class MyPrivateMessageAdapter extends BaseAdapter {

	private static final int TYPE_ME = 0;
	private static final int TYPE_OTHER = 1;

	private Context context;
	private List<PrivateMessageEntity> datas;
	/**
	 * Avatar side in pixels, a tenth of the screen width, used for both width and height: 108 on a
	 * 1080-pixel-wide screen.
	 */
	private int ONE_TEN_IMAGE_SIZE;

	public MyPrivateMessageAdapter(Context context, List<PrivateMessageEntity> datas) {
		this.context = context;
		this.datas = datas;
		ONE_TEN_IMAGE_SIZE = SystemMeasurementUtil.getScreenWidth(context) / 10;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public PrivateMessageEntity getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// the sender is compared with the stored user id each time, it changes on login
		String me = String.valueOf(XFSharedPreference.getInstance(context).getUserId());
		// The stored id is turned into a string and compared with the sender id as text; any
		// difference puts the bubble on the left.
		return me.equals(getItem(position).getFromUserId()) ? TYPE_ME : TYPE_OTHER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout is chosen only here, on first inflation; later binds reuse a view of the
			// same type.
			convertView = LayoutInflater.from(context).inflate(
					getItemViewType(position) == TYPE_ME ? R.layout.item_listview_private_message_me : R.layout.item_listview_private_message_other,
					parent, false);
		}
		PrivateMessageEntity entity = getItem(position);
		NetworkHandler.getInstance(context).imageRequest(entity.getFromUserAvatar(),
				(ImageView) convertView.findViewById(R.id.avatar),
				R.drawable.pre_load_image,
				R.drawable.error_image,
				null,
				ONE_TEN_IMAGE_SIZE,
				ONE_TEN_IMAGE_SIZE);
		((TextView) convertView.findViewById(R.id.timestamp)).setText(TimeUtil.humanizationTime(entity.getTimestamp()));
		// the content is html with <br/> and emoji patterns
		TextViewUtil.formatContent(context, entity.getContent(), (TextView) convertView.findViewById(R.id.content));
		return convertView;
	}
}
