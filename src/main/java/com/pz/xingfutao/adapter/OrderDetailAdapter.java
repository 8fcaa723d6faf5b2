/*
 * Renders one order's detail screen as a list: a head row with the recipient, one row per
 * purchased item, a status row with the order's action buttons, and a footer row with the fees.
 * The order entity and goods list are held in fields that getCount, getItemViewType and getView
 * all read. The status row's buttons (cancel, pay, refund request, revoke) each confirm through a
 * dialog first. They then either send a POST request or start an Alipay payment on a worker
 * thread, whose result comes back through mHandler. On success they change status codes on the
 * shared entity and call notifyDataSetChanged, so the status row is drawn again from the new
 * codes.
 */
package com.pz.xingfutao.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.pz.pay.PayResult;
import com.pz.pay.PayUtils;
import com.pz.xingfutao.api.UserApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.ItemDetailEntity;
import com.pz.xingfutao.entities.OrderDetailEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.sub.ItemDetailFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.widget.XFToast;
import com.zh.dayifu.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {
	/**
	 * Besides inflating rows and building dialogs, this context is cast to TabActivity for the
	 * item click and for PayTask, so it must be a TabActivity instance.
	 */
	private Context context;
	private OrderDetailEntity detailEntity;
	private List<ItemDetailEntity> goods;

	private static final int TYPE_HEAD = 0;
	private static final int TYPE_INFO = 1;
	private static final int TYPE_STATUS = 2;
	private static final int TYPE_FOOTER = 3;

	public OrderDetailAdapter(Context context,
			OrderDetailEntity detailEntity, List<ItemDetailEntity> goods) {
		super();
		this.context = context;
		this.detailEntity = detailEntity;
		this.goods = goods;
	}

	/**
	 * Only swaps the references; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setData(OrderDetailEntity detailEntity, List<ItemDetailEntity> goods) {
		this.detailEntity = detailEntity;
		this.goods = goods;
	}

	@Override
	public int getCount() {
		// One head row, one row per item, then a status row and a footer row, so 2 goods give 5
		// rows. An empty list gives 0, so no head, status or footer is shown at all; goods must
		// not be null.
		return goods.size() > 0 ? goods.size() + 3 : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are built from the fields directly, so every position yields null here and id 0
		// below.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of TYPE_ constants, because ListView only hands getView a recycled
		// view of the same type, which is what lets each branch cast getTag to its own holder.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// With 2 goods (count 5): position 0 is the head, 4 the footer, 3 the status row, and 1 to
		// 2 are item rows. The checks run in this order, so the head test wins over the others.
		if (position == 0) {
			return TYPE_HEAD;
		} else if (position == getCount() - 1) {
			return TYPE_FOOTER;
		} else if (position == getCount() - 2) {
			return TYPE_STATUS;
		} else {
			return TYPE_INFO;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		InfoHold infoHold;
		StatusHold statusHold;
		switch (type) {
		case TYPE_HEAD:
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_list_order_detail_head, null);
			}
			// The head row keeps no holder, so its three views are looked up again on every bind.
			TextView name = (TextView) convertView
					.findViewById(R.id.order_detail_name);
			name.setText(detailEntity.getConsignee());
			TextView phone = (TextView) convertView
					.findViewById(R.id.order_detail_phone);
			phone.setText(detailEntity.getPhone());
			TextView address = (TextView) convertView
					.findViewById(R.id.order_detail_address);
			address.setText(detailEntity.getAddress());
			break;
		case TYPE_INFO:
			if (convertView == null) {
				infoHold = new InfoHold();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_listview_order_detail_info, null);
				infoHold.thumb = (ImageView) convertView
						.findViewById(R.id.detail_thumb);
				infoHold.name = (TextView) convertView
						.findViewById(R.id.detail_name);
				infoHold.numberPrice = (TextView) convertView
						.findViewById(R.id.detail_number_price_text);
				convertView.setTag(infoHold);
			}
			infoHold = (InfoHold) convertView.getTag();
			// Item rows start at position 1, so the goods index is shifted down by one.
			final ItemDetailEntity detail = goods.get(position - 1);
			NetworkHandler.getInstance(context).imageRequest(
					detail.getImage(), infoHold.thumb);
			infoHold.name.setText(detail.getName());
			infoHold.numberPrice.setText(detail.getSubtotal() + " X"
					+ detail.getPurchaseCount());
			// The listener is set again on every bind because a recycled row may have shown a
			// different item; the final local detail is what the click reads.
			infoHold.thumb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String itemId = detail.getId();
					ItemDetailFragment itemFragment = new ItemDetailFragment();
					Bundle arguments = new Bundle();
					// The item's id is passed under the "url" key, and the fragment is pushed onto
					// TabActivity's last fragment with back navigation and the item name as title.
					arguments.putString("url", itemId);
					itemFragment.setArguments(arguments);
					((TabActivity) context).getLastFragment().startFragmentWithBackEnabled(itemFragment, detail.getName());
				}
			});
			break;
		case TYPE_STATUS:
			if (convertView == null) {
				statusHold = new StatusHold();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_listview_order_detail_status, null);
				statusHold.status1 = (TextView) convertView
						.findViewById(R.id.order_detail_status);
				statusHold.status2 = (TextView) convertView
						.findViewById(R.id.order_detail_status2);
				statusHold.price = (TextView) convertView
						.findViewById(R.id.order_detail_price);
				statusHold.orderId = (TextView) convertView
						.findViewById(R.id.order_detail_id);
				statusHold.orderTime = (TextView) convertView
						.findViewById(R.id.order_detail_time);
				statusHold.orderCancel = (TextView) convertView
						.findViewById(R.id.order_detail_cancel);
				statusHold.orderConfirmPay = (TextView) convertView
						.findViewById(R.id.order_detail_comfirm_pay);
				statusHold.shippingName = (TextView) convertView
						.findViewById(R.id.order_detail_shipingname);
				statusHold.chexiao = (TextView) convertView
						.findViewById(R.id.chexiao);
				statusHold.shenqing = (TextView) convertView
						.findViewById(R.id.shenqing);
				statusHold.logistics_company = (TextView) convertView
						.findViewById(R.id.logistics_company);
				convertView.setTag(statusHold);
			}
			statusHold = (StatusHold) convertView.getTag();
			// Fills status1 and status2 and sets some button visibility; the checks below then set
			// the pay and cancel buttons again on every path, so their final visibility is decided
			// here, not in showOrderStatus.
			showOrderStatus(statusHold,detailEntity);
			statusHold.price.setText(detailEntity.getFormatedTotalFee());
			statusHold.orderId.setText(detailEntity.getOrderSn());
			statusHold.orderTime.setText(detailEntity.getOrderTime());
			
			// The pay button shows only for an Alipay order whose pay status and order status are
			// both "0"; every other case hides it.
			if(detailEntity.getPayName().equals("支付宝")){
				if(detailEntity.getPayStatus().equals("0") && detailEntity.getOrderStatus().equals("0")){
					statusHold.orderConfirmPay.setVisibility(View.VISIBLE);
				}else{
					statusHold.orderConfirmPay.setVisibility(View.GONE);
				}
			}else{
				statusHold.orderConfirmPay.setVisibility(View.GONE);
			}
			
			// Refund controls exist only for Alipay orders with shipping status "0". Order "1"
			// shows shenqing, order "8" shows chexiao, and any other order status shows shenqing
			// only when pay status is "2". Example: order "3" with pay "2" shows shenqing.
			if(detailEntity.getPayName().equals("支付宝") && detailEntity.getShippingStatus().equals("0")){
				if(detailEntity.getOrderStatus().equals("1")){
					statusHold.shenqing.setVisibility(View.VISIBLE);
					statusHold.chexiao.setVisibility(View.GONE);
				}else if(detailEntity.getOrderStatus().equals("8")){
					statusHold.shenqing.setVisibility(View.GONE);
					statusHold.chexiao.setVisibility(View.VISIBLE);
				}else if(detailEntity.getPayStatus().equals("2")){
					statusHold.shenqing.setVisibility(View.VISIBLE);
					statusHold.chexiao.setVisibility(View.GONE);
				}else{
					statusHold.shenqing.setVisibility(View.GONE);
					statusHold.chexiao.setVisibility(View.GONE);
				}
			}else{
				statusHold.shenqing.setVisibility(View.GONE);
				statusHold.chexiao.setVisibility(View.GONE);
			}
			
			// Cancel is offered only while the order status is "0", whatever the pay name.
			if(detailEntity.getOrderStatus().equals("0")){
				statusHold.orderCancel.setVisibility(View.VISIBLE);
			}else{
				statusHold.orderCancel.setVisibility(View.GONE);
			}
			
			//撤销
			 statusHold.chexiao.setOnClickListener(new View.OnClickListener() {
				 
				 // Listeners close over the detailEntity field, not a copy, so an entity swapped
				 // in by setData is what a later click acts on.
				 @Override
	                public void onClick(View v) {
		             AlertDialog.Builder builder = new AlertDialog.Builder(context);
		             builder.setMessage("确定撤销退款？");   
		             // The confirming action sits on the negative button and the positive button
		             // only dismisses; swapping them would swap the meaning of the two buttons.
		             builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                 //撤销申请API
		                 NetworkHandler.getInstance(context).addToStringQueue(Method.POST,
		         				UserApi.getCheXiaoUrl(String.valueOf(detailEntity.getOrderId())),
		         				null, new Response.Listener<String>() {

		         					@Override
		         					public void onResponse(String response) {
		         						String code = UserApi
		         								.checkCheXiao(response);
		         						// The success branch runs only when the checker returns
		         						// "0x000"; anything else leaves the entity unchanged.
		         						if (code.equals("0x000")) {
		         							XFToast.showTextShort("撤销成功");
		         							// These codes, traced through the checks above, make
		         							// the redraw show shenqing again and hide chexiao:
		         							// Alipay, shipping "0", order "1".
		         							detailEntity.setOrderStatus("1");
		         							detailEntity.setShippingStatus("0");
		         							detailEntity.setPayStatus("2");
		         							notifyDataSetChanged();
		         						}else{
		         							XFToast.showTextShort("撤销失败");
		         						}
		         					}
		         				}, "cancel_order");
		                }
		             });
		             builder.setPositiveButton("取消",null);
		             builder.show();
		         }
			});
			
			//申请退款
			statusHold.shenqing.setOnClickListener(new View.OnClickListener() {
				
				 @Override
	                public void onClick(View v) {
		             AlertDialog.Builder builder = new AlertDialog.Builder(context);
		             builder.setMessage("您确定要申请退款");
		             // Same dialog layout as above: the confirming action is on the negative
		             // button.
		             builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                 //申请退款API
		                	 NetworkHandler.getInstance(context).addToStringQueue(Method.POST,
		         				UserApi.getRefundOrderUrl(detailEntity.getOrderId()),
		         				null, new Response.Listener<String>() {

		         					@Override
		         					public void onResponse(String response) {
		         						String code = UserApi
		         								.checkRefundOrderSuccess(response);
		         						if (code.equals("0x000")) {
		         							XFToast.showTextShort("申请退款成功");
		         							// Order status "8" makes the redrawn status row swap
		         							// shenqing for chexiao and show the refund-requested
		         							// label.
		         							detailEntity.setOrderStatus("8");
		         							notifyDataSetChanged();
		         						}else{
		         							XFToast.showTextShort("申请退款失败");
		         						}
		         					}
		         				}, "refund_order");
		                }
		             });
		             builder.setPositiveButton("取消",null);
		             builder.show();
		         }
			});
			
			//支付
			statusHold.orderConfirmPay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		             AlertDialog.Builder builder = new AlertDialog.Builder(context);
		             builder.setMessage("您确定要支付吗？");   
		             builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							 // Builds the payment subject from the order's goods names. Names are
							 // joined with no separator, and a comma follows only the last one:
							 // "A" and "B" give "AB,".
							 List<ItemDetailEntity> names = detailEntity.getGoods();
			            		StringBuffer sb = new StringBuffer();
		            		for(int i=0;i<names.size();i++){
		            			if(i!=names.size()-1){
		            				sb.append(names.get(i).getName());
		            			}else{
		            				sb.append(names.get(i).getName()+",");
		            			}
		            		}
		            		// The same text is passed as both of the first two arguments, with the
		            		// order amount as a string and the log id.
		            		final String orderInfo = PayUtils.getOrderInfo(sb.toString(), sb
		            				.toString(), detailEntity.getOrderAmount()+"", detailEntity.getLogId());
		            		String sign = PayUtils.sign(orderInfo);
		            		// Only the signature is URL-encoded; orderInfo goes into payInfo as it
		            		// is, followed by the quoted sign and the sign type.
		            		try {
		            			/**
		            			 * 仅对sign 做URL编码
		            			 */
		            			sign = URLEncoder.encode(sign, "UTF-8");
		            		} catch (UnsupportedEncodingException e) {
		            			// If encoding throws, the raw signature is used in payInfo.
		            			e.printStackTrace();
		            		}
		            		
		            		/**
		            		 * 完整的支付宝订单信息
		            		 */
		            		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
		            				+ PayUtils.getSignType();
		            		
		            		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new
		            		// thread instead of the UI thread.
		            		Runnable payRunnable = new Runnable() {

		            			@Override
		            			public void run() {
		            				// 构造PayTask 对象
		            				PayTask alipay = new PayTask((TabActivity) context);
		            				// 调用支付接口
		            				String result = alipay.pay(payInfo);
		            				
		            				// what is 0 and is not read by mHandler; only obj, the raw
		            				// result string, is used.
		            				Message msg = new Message();
		            				msg.what = 0 ;
		            				msg.obj = result;
		            				// The result is handed to mHandler so the toasts and entity
		            				// updates run on mHandler's thread, not on this worker thread.
		            				mHandler.sendMessage(msg);
		            			}
		            		};
		            		
		            		// 在子线程中调用支付
		            		Thread payThread = new Thread(payRunnable);
		            		// A new thread is started on each confirmation; nothing here stops a
		            		// second payment while one is running.
		            		payThread.start();
						}
		             });
		             builder.setPositiveButton("取消",null);
		             builder.show();
				}
			});
			
			//取消
			statusHold.orderCancel.setOnClickListener(new View.OnClickListener() {
				
				 @Override
	                public void onClick(View v) {
		             AlertDialog.Builder builder = new AlertDialog.Builder(context);
		             builder.setMessage("确定是否取消该订单？");   
		             // Same dialog layout again: the confirming action is on the negative button.
		             builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                 //取消订单API
		                	 NetworkHandler.getInstance(context).addToStringQueue(Method.POST,
		         				UserApi.getOrderCancelUrl(String.valueOf(detailEntity.getOrderId())),
		         				null, new Response.Listener<String>() {

		         					@Override
		         					public void onResponse(String response) {
		         						String code = UserApi
		         								.checkDelOrderSuccess(response);
		         						if (code.equals("0x000")) {
		         							// Stores a cancel flag in shared preferences, which
		         							// the pay-success path also sets.
		         							XFSharedPreference.getInstance(
		        									context).putOrderCancel(true);
		         							XFToast.showTextShort("取消成功");
		         							// Order status "2" makes the redraw hide the cancel
		         							// button and show the cancelled label.
		         							detailEntity.setOrderStatus("2");
		         							detailEntity.setShippingStatus("0");
		         							detailEntity.setPayStatus("0");
		         							notifyDataSetChanged();
		         						}else{
		         							XFToast.showTextShort("取消失败");
		         						}
		         					}
		         				}, "cancel_order");
		                }
		             });
		             builder.setPositiveButton("取消",null);
		             builder.show();
		         }
			});
			break;
		case TYPE_FOOTER:
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_listview_order_detail_footer, null);
				TextView price = (TextView) convertView
						.findViewById(R.id.order_detail_footer_price);
				// Texts are set inside the inflate branch only, so they are filled when the footer
				// view is created.
				price.setText(detailEntity.getFormatedTotalFee());
				String shipping = detailEntity.getFormatedShippingFee();
				TextView shipping_fee = (TextView) convertView.findViewById(R.id.order_detail_footer_shipping_fee);
				shipping_fee.setText(shipping);
				
				String youhui = detailEntity.getBonus();
				TextView you_hui = (TextView) convertView.findViewById(R.id.youhui);
				// The bonus is wrapped as a negative amount, so a bonus of "5.00" shows as
				// "￥-5.00元".
				you_hui.setText("￥-" +youhui +"元");
			}
			break;
		}
		return convertView;
	}

	/**
	 * Caches an item row's views in its tag so rebinding a recycled row skips findViewById.
	 */
	class InfoHold {
		TextView name;
		TextView numberPrice;
		ImageView thumb;
	}

	/**
	 * Caches the status row's views. status1 gets getNowStatus and status2 gets the three status
	 * labels; chexiao and shenqing are the revoke-refund and request-refund buttons.
	 */
	class StatusHold {
		TextView status1;
		TextView status2;
		TextView price;
		TextView orderId;
		TextView orderTime;
		TextView orderCancel;
		TextView orderConfirmPay;
		TextView shippingName;
		TextView chexiao;
		TextView shenqing;
		TextView logistics_company;
	}

	// 订单状态
		private void showOrderStatus(StatusHold orderHold, OrderDetailEntity order) {
			// Maps the three status codes to labels. An unknown code keeps its empty string, so
			// order "1", pay "2", shipping "0" gives "已确认,已付款,未发货", while an unknown shipping code
			// gives "已确认,已付款,". Texts come from the detailEntity field rather than from order;
			// getView passes that same field, so the two agree.
			String orderStatus = "";
			String shippingStatus = "";
			String payStatus = "";
			if (order.getOrderStatus().equals("0")) {
				orderStatus = "未确认";
			} else if (order.getOrderStatus().equals("1")) {
				orderStatus = "已确认";
			} else if (order.getOrderStatus().equals("2")) {
				orderStatus = "已取消";
			} else if (order.getOrderStatus().equals("3")) {
				orderStatus = "无效";
			} else if (order.getOrderStatus().equals("4")) {
				orderStatus = "退货";
			}else if (order.getOrderStatus().equals("8")) {
				orderStatus = "申请退款中";
			}
			
			if (order.getShippingStatus().equals("0")) {
				shippingStatus = "未发货";
			} else if (order.getShippingStatus().equals("1")) {
				shippingStatus = "已发货";
			} else if (order.getShippingStatus().equals("2")) {
				shippingStatus = "已收货";
			} else if (order.getShippingStatus().equals("3")) {
				shippingStatus = "备货中";
			}
			
			if (order.getPayStatus().equals("0")) {
				payStatus = "未付款";
			} else if (order.getPayStatus().equals("1")) {
				payStatus = "付款中";
			} else if (order.getPayStatus().equals("2")) {
				payStatus = "已付款";
			}
			
			// Both buttons start hidden so that a pay name or code that no branch matches leaves
			// them hidden.
			orderHold.orderCancel.setVisibility(View.GONE);
			orderHold.orderConfirmPay.setVisibility(View.GONE);
			// the texts every branch below shows, also for a state that no branch names
			orderHold.status1.setText(detailEntity.getNowStatus());
			orderHold.status2.setText(orderStatus+","+payStatus+","+shippingStatus);
			// For cash on delivery these are separate ifs, not an else-if chain, so every matching
			// block runs in order. Order "0" or "1" shows cancel; order "2" or "5" keeps both
			// buttons hidden.
			if(order.getPayName().equals("货到付款")){
				if(order.getOrderStatus().equals("0")){
					orderHold.orderCancel.setVisibility(View.VISIBLE);
					orderHold.status1.setText(detailEntity.getNowStatus());
					orderHold.status2.setText(orderStatus+","+payStatus+","+shippingStatus);
				}
				if(order.getOrderStatus().equals("1")){
					orderHold.orderCancel.setVisibility(View.VISIBLE);
					orderHold.status1.setText(detailEntity.getNowStatus());
					orderHold.status2.setText(orderStatus+","+payStatus+","+shippingStatus);
				}
				if(order.getOrderStatus().equals("5")){
					orderHold.orderCancel.setVisibility(View.GONE);
					orderHold.orderConfirmPay.setVisibility(View.GONE);
					orderHold.status1.setText(detailEntity.getNowStatus());
					orderHold.status2.setText(orderStatus+","+payStatus+","+shippingStatus);
				}
				if(order.getOrderStatus().equals("2")){
					orderHold.orderCancel.setVisibility(View.GONE);
					orderHold.orderConfirmPay.setVisibility(View.GONE);
					orderHold.status1.setText(detailEntity.getNowStatus());
					orderHold.status2.setText(orderStatus+","+payStatus+","+shippingStatus);
				}
				if(order.getOrderStatus().equals("5")&&order.getPayStatus().equals("1")&&order.getShippingStatus().equals("1")){
					orderHold.orderCancel.setVisibility(View.GONE);
					orderHold.orderConfirmPay.setVisibility(View.GONE);
					orderHold.status1.setText(detailEntity.getNowStatus());
					orderHold.status2.setText(orderStatus+","+payStatus+","+shippingStatus);
				}
				if(order.getOrderStatus().equals("5")&&order.getPayStatus().equals("1")&&order.getShippingStatus().equals("2")){
					orderHold.orderCancel.setVisibility(View.GONE);
					orderHold.orderConfirmPay.setVisibility(View.GONE);
					orderHold.status1.setText(detailEntity.getNowStatus());
					orderHold.status2.setText(orderStatus+","+payStatus+","+shippingStatus);
				}
				if(order.getOrderStatus().equals("5")&&order.getPayStatus().equals("2")&&order.getShippingStatus().equals("2")){
					orderHold.orderCancel.setVisibility(View.GONE);
					orderHold.orderConfirmPay.setVisibility(View.GONE);
					orderHold.status1.setText(detailEntity.getNowStatus());
					orderHold.status2.setText(orderStatus+","+payStatus+","+shippingStatus);
				}
			}else if(order.getPayName().equals("支付宝")){
				orderHold.orderCancel.setVisibility(View.GONE);
				orderHold.orderConfirmPay.setVisibility(View.GONE);
				if(order.getOrderStatus().equals("0")){
					orderHold.orderCancel.setVisibility(View.VISIBLE);
					orderHold.orderConfirmPay.setVisibility(View.VISIBLE);
					orderHold.status1.setText(detailEntity.getNowStatus());
					orderHold.status2.setText(orderStatus+","+payStatus+","+shippingStatus);
				}else if(order.getOrderStatus().equals("2")){
					orderHold.status1.setText(detailEntity.getNowStatus());
					orderHold.status2.setText(orderStatus+","+payStatus+","+shippingStatus);
				}else if(order.getPayStatus().equals("2")&&order.getShippingStatus().equals("0") && !order.getOrderStatus().equals("8")){
					orderHold.orderCancel.setVisibility(View.GONE);
					orderHold.orderConfirmPay.setVisibility(View.GONE);
					orderHold.status1.setText(detailEntity.getNowStatus());
					orderHold.status2.setText(orderStatus+","+payStatus+","+shippingStatus);
				}else if(order.getPayStatus().equals("2")&&order.getShippingStatus().equals("1")){
					orderHold.orderCancel.setVisibility(View.VISIBLE);
					orderHold.orderConfirmPay.setVisibility(View.VISIBLE);
					orderHold.status1.setText(detailEntity.getNowStatus());
					orderHold.status2.setText(orderStatus+","+payStatus+","+shippingStatus);
				}else if(order.getPayStatus().equals("2")&&order.getShippingStatus().equals("2")){
					orderHold.orderCancel.setVisibility(View.GONE);
					orderHold.orderConfirmPay.setVisibility(View.GONE);
					orderHold.status1.setText(detailEntity.getNowStatus());
					orderHold.status2.setText(orderStatus+","+payStatus+","+shippingStatus);
				}else if(order.getOrderStatus().equals("5")&&order.getPayStatus().equals("2")&&order.getShippingStatus().equals("2")){
					orderHold.orderCancel.setVisibility(View.GONE);
					orderHold.orderConfirmPay.setVisibility(View.GONE);
					orderHold.status1.setText(detailEntity.getNowStatus());
					orderHold.status2.setText(orderStatus+","+payStatus+","+shippingStatus);
				}else if(order.getOrderStatus().equals("8") && order.getPayStatus().equals("2")){
					orderHold.orderCancel.setVisibility(View.GONE);
					orderHold.orderConfirmPay.setVisibility(View.GONE);
					orderHold.status1.setText(detailEntity.getNowStatus());
					orderHold.status2.setText(orderStatus+","+payStatus+","+shippingStatus);
				}else if(order.getOrderStatus().equals("5")&&order.getPayStatus().equals("1")&&order.getShippingStatus().equals("2")){
					orderHold.orderCancel.setVisibility(View.GONE);
					orderHold.orderConfirmPay.setVisibility(View.GONE);
					orderHold.status1.setText(detailEntity.getNowStatus());
					orderHold.status2.setText(orderStatus+","+payStatus+","+shippingStatus);
				}else if(order.getOrderStatus().equals("8") && order.getPayStatus().equals("2")&& order.getShippingStatus().equals("2")){
					orderHold.orderCancel.setVisibility(View.GONE);
					orderHold.orderConfirmPay.setVisibility(View.GONE);
					orderHold.status1.setText(detailEntity.getNowStatus());
					orderHold.status2.setText(orderStatus+","+payStatus+","+shippingStatus);
				}
			}
	}

	 /**
	  * Created with the no-argument constructor, so it runs on the looper of the thread that
	  * builds the adapter; results posted from the pay thread are handled there.
	  */
	 private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// PayResult parses the raw string returned by PayTask.pay; only its resultStatus
				// is read.
				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					XFToast.showTextShort("支付成功");
					// These codes, traced through getView, hide the pay and cancel buttons (order
					// is no longer "0") and show shenqing while shipping status is still "0".
					detailEntity.setPayStatus("2");
					detailEntity.setOrderStatus("1");
					detailEntity.setRefundStatus("1");
					XFSharedPreference.getInstance(context).putOrderCancel(true);
					notifyDataSetChanged();
				} else if(TextUtils.equals(resultStatus, "8000")){
					// “8000”代表支付结果还在等待确认
					Toast.makeText(context, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
					
				} else{
					// Any status other than the two handled above, including a null one, ends here
					// with a failure toast and no entity change.
					Toast.makeText(context, "支付失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
				}
			};
		};
}
