/*
 * Binds private messages to list rows. Each row loads the sender's avatar through NetworkHandler
 * into a square one tenth of the screen width, with preload and error drawables, then sets the
 * sender's name, a humanized timestamp and the message content. Rows are recycled through
 * convertView, so every view is reset on each bind.
 */
package com.pz.xingfutao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pz.xingfutao.entities.PrivateMessageEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.utils.SystemMeasurementUtil;
import com.pz.xingfutao.utils.TimeUtil;
import com.zh.dayifu.R;

import java.util.List;

public class MyPrivateListAdapter extends BaseAdapter {

    private Context                     context;
    private List<PrivateMessageEntity>  datas;
    /**
     * Avatar width and height in pixels, computed once in the constructor; a 1080 px wide screen
     * gives 108.
     */
    private int                         ONE_TEN_IMAGE_SIZE;

    public MyPrivateListAdapter(Context context, List<PrivateMessageEntity> datas) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; its views are looked up again on every bind, since no
        // holder is kept.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_my_private_list, null, false);
        NetworkHandler.getInstance(context).imageRequest(getItem(position).getFromUserAvatar(),
                                                         (ImageView) convertView.findViewById(R.id.avatar),
                                                         R.drawable.pre_load_image,
                                                         R.drawable.error_image,
                                                         null,
                                                         ONE_TEN_IMAGE_SIZE,
                                                         ONE_TEN_IMAGE_SIZE);
        ((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).getFromUserName());
        ((TextView) convertView.findViewById(R.id.timestamp)).setText(TimeUtil.humanizationTime(getItem(position).getTimestamp()));

        TextView brief = (TextView) convertView.findViewById(R.id.brief);
        // Content may be null, and the brief then collapses instead of showing the previous
        // message's text, which is why both branches set visibility.
        if (getItem(position).getContent() != null) {
            brief.setVisibility(View.VISIBLE);
            brief.setText(getItem(position).getContent());
        } else
            brief.setVisibility(View.GONE);

        return convertView;
    }

}
