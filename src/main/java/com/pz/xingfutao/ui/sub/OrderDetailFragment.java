/*
 * Shows one order's details in a list. onActivityCreated builds an OrderDetailAdapter over an
 * empty entity and an empty goods list. After the enter animation, the "order_id" argument is read
 * as an int, and half a second later a POST request for that order's detail runs. A parsed result
 * is handed to the adapter through setData. Status is set to 2 before the delay and to 4 when the
 * response arrives, whether or not parsing succeeded.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.adapter.OrderDetailAdapter;
import com.pz.xingfutao.api.UserApi;
import com.pz.xingfutao.entities.ItemDetailEntity;
import com.pz.xingfutao.entities.OrderDetailEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 *
 */
public class OrderDetailFragment extends BaseBackButtonFragment {

    /**
     * Created with the fragment and used only to delay the detail request.
     */
    private Handler handler = new Handler();
    ListView listView;
    OrderDetailAdapter adapter;
    /**
     * Empty placeholders the adapter starts with; a response gives the adapter new objects through
     * setData, and these fields are not refilled.
     */
    List<ItemDetailEntity> goods = new ArrayList<>();
    OrderDetailEntity detailEntity = new OrderDetailEntity();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // set content view and find views
        setContentView(R.layout.fragment_order_detail);
        listView = (ListView) content.findViewById(R.id.order_detail_list);
        adapter = new OrderDetailAdapter(getActivity(), detailEntity, goods);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();

        // get arguments data

        new BaseTitleFragment.ArgExec(this, "order_id") {
            @Override
            protected void set(int position, Object data) {
                String text = data.toString();
                // Only position 0 is handled, matching the single key named above; its text must
                // be a decimal integer or Integer.parseInt throws NumberFormatException.
                switch (position) {
                    case 0: {
                        // update data
                        final int orderId = Integer.parseInt(text);

                        setStatus(2);

                        // The request is posted to run 500 ms later through the handler rather
                        // than immediately.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.POST, UserApi.getOrderDetailUrl(orderId), new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String s) {
                                        OrderDetailEntity orderDetailEntity = UserApi.parseOrderDetailContent(s);
                                        // A null parse leaves the adapter's data as it was, but
                                        // status 4 is still set below.
                                        if (orderDetailEntity != null) {
                                            adapter.setData(orderDetailEntity, orderDetailEntity.getGoods());
                                            adapter.notifyDataSetChanged();
                                        }
                                        setStatus(4);
                                    }
                                }, OrderDetailFragment.this, "order_info");
                            }
                        }, 500L);

                        break;
                    }
                }
            }
        };
    }

}
