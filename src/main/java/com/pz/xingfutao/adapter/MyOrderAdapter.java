/*
 * Binds a list of orders to rows that show the order time, the amount, the order number, a
 * combined status text and four action buttons: cancel, pay, apply for refund and undo refund.
 * Each button opens a confirmation dialog and then posts a request through NetworkHandler. On the
 * success code "0x000", the entity's status fields are rewritten locally and notifyDataSetChanged
 * re-runs getView, whose visibility rules pick the buttons for the new state. Payment builds and
 * signs an Alipay order string, runs PayTask on a new thread and hands the result to mHandler by
 * position. Rows lacking any of the four status fields are blanked, and their status is fetched
 * and then re-rendered.
 */
package com.pz.xingfutao.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.pz.pay.PayResult;
import com.pz.pay.PayUtils;
import com.pz.xingfutao.api.UserApi;
import com.pz.xingfutao.entities.OrderEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.sub.OrderDetailFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.widget.XFToast;
import com.zh.dayifu.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

@SuppressLint("InflateParams")
public class MyOrderAdapter extends BaseAdapter {
	/**
	 * Used for inflating views and for dialogs, toasts and NetworkHandler; the order-number click
	 * and PayTask cast it to TabActivity, so it must be one on those paths.
	 */
	private Context context;
	/**
	 * Kept by reference from the caller; the adapter writes status changes straight into these
	 * entities, and the handler indexes this list by position.
	 */
	private List<OrderEntity> datas;

	public MyOrderAdapter(Context context, List<OrderEntity> datas) {
		super();
		this.context = context;
		this.datas = datas;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	private boolean isShow;

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null; every lookup in this adapter goes through datas by position
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's views in the view tag so a recycled row skips the findViewById calls; title
	 * holds the order time.
	 */
	private class ItemHolder {
		private TextView title;
		private TextView orderSn;
		private TextView status;
		private TextView price;
		private TextView shenqing;
		private TextView fukuan;
		private TextView orderStatus;
		private TextView quxiao;
		private TextView chexiao;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Positions outside the list fall through to the return null at the end.
		if (position >= 0 && position < getCount()) {
			ItemHolder holder = null;
			if (convertView == null) {
				// Inflated with a null root, which is what the InflateParams suppression on the
				// class covers.
				convertView = LayoutInflater
						.from(context)
						.inflate(
								R.layout.item_listview_fragment_my_order_head,
								null, false);
				holder = new ItemHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.orderTime);
				holder.quxiao = (TextView) convertView
						.findViewById(R.id.quxiao);
				holder.status = (TextView) convertView
						.findViewById(R.id.order_status);
				holder.orderStatus = (TextView) convertView
						.findViewById(R.id.status);
				holder.price = (TextView) convertView
						.findViewById(R.id.orderPrice);
				holder.shenqing = (TextView) convertView
						.findViewById(R.id.shenqing);
				holder.chexiao = (TextView) convertView
						.findViewById(R.id.chexiao);
				holder.fukuan = (TextView) convertView
						.findViewById(R.id.fukuan);
				holder.orderSn = (TextView) convertView
						.findViewById(R.id.order_sn);
				convertView.setTag(holder);// 重要

			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			final OrderEntity entity = datas.get(position);
			// Every listener is reattached on each bind so it captures the entity shown now; a
			// recycled row would otherwise act on the order it showed before. Clicking the order
			// number opens its detail page with the id, as a string, under "order_id".
			holder.orderSn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderDetailFragment orderDetailFragment = new OrderDetailFragment();
					Bundle bundle = new Bundle();
					bundle.putString("order_id", String.valueOf(entity.getOrderId()));
					orderDetailFragment.setArguments(bundle);
					((TabActivity) context).getLastFragment()
							.startFragmentWithBackEnabled(orderDetailFragment,"订单详情");
				}
			});
			// All four fields must be present before any status-dependent text or button is set;
			// otherwise the else branch clears the row and fetches them.
			if (entity.getShippingStatus() != null
					&& entity.getOrderStatus() != null
					&& entity.getPayStatus() != null
					&& entity.getOrderSn() != null) {
				holder.status.setText(entity.getNowStatus());
				// The cancel button shows only for order status "0", which getStatus names
				// unconfirmed.
				if (!entity.getOrderStatus().equals("0")) {
					holder.quxiao.setVisibility(View.GONE);
				} else {
					holder.quxiao.setVisibility(View.VISIBLE);
				}
				// The arguments go in as order, shipping, pay, but the text comes back as order,
				// pay, shipping.
				String status = getStatus(entity.getOrderStatus(),
						entity.getShippingStatus(), entity.getPayStatus());
				holder.orderStatus.setText(status);
				// Undo-refund flow: on confirm it posts to the undo URL. A "0x000" reply resets
				// the entity to order "1", shipping "0", pay "2". After the refresh, the Alipay
				// rules below show the apply-refund button again, since order is "1".
				holder.chexiao.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage("确定撤销退款？");
						// The confirm text sits on the negative button and the dismiss text on the
						// positive one, here and in the other three dialogs, so only the negative
						// slot sends the request.
						builder.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int arg1) {
										NetworkHandler
												.getInstance(context)
												.addToStringQueue(
														Method.POST,
														UserApi.getCheXiaoUrl(String
																		.valueOf(entity
																				.getOrderId())),
														null,
														new Response.Listener<String>() {

															@Override
															public void onResponse(
																	String response) {
																Log.i("chexiao",
																		response);
																Log.i("chexiaourl",UserApi.getCheXiaoUrl(String
																		.valueOf(entity
																				.getOrderId())));
																if (UserApi
																		.checkCheXiao(
																				response)
																		.equals("0x000")) {
																	XFToast.showTextShort("撤销成功");
																	entity.setOrderStatus("1");
																	entity.setShippingStatus("0");
																	entity.setPayStatus("2");
																	notifyDataSetChanged();
																	
																} else {
																	XFToast.showTextShort("撤销失败");
																}
															}
														},
														"cancel_order");

									}

								});
						builder.setPositiveButton("取消", null);
						builder.show();
					}

				});
				// Cancel flow: a "0x000" reply sets order "2", shipping "0", pay "0". On the
				// refresh, cancel hides because order is not "0", pay hides, and neither refund
				// button shows. The request is queued under the same "cancel_order" tag as the
				// undo request.
				holder.quxiao.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage("确定是否取消该订单？");
						builder.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int arg1) {
										NetworkHandler
												.getInstance(context)
												.addToStringQueue(
														Method.POST,
														UserApi.getOrderCancelUrl(String
																.valueOf(entity
																		.getOrderId())),
														null,
														new Response.Listener<String>() {

															@Override
															public void onResponse(
																	String response) {
																if (UserApi
																		.checkDelOrderSuccess(
																				response)
																		.equals("0x000")) {
																	XFToast.showTextShort("取消成功");
																	entity.setOrderStatus("2");
																	entity.setShippingStatus("0");
																	entity.setPayStatus("0");
																	notifyDataSetChanged();
																} else {
																	XFToast.showTextShort("取消失败");
																}
															}
														},
														"cancel_order");

									}
								});

						builder.setPositiveButton("取消", null);
						builder.show();
					}
				});
				// Refund buttons appear only for Alipay orders not yet shipped. The checks run in
				// order: order "1" shows apply, order "8" shows undo, otherwise pay "2" shows
				// apply, and anything else shows neither. For example, order "0" with pay "2"
				// falls to the third test and shows apply, while order "2" with pay "0" shows
				// neither.
				if (entity.getPayName().equals("支付宝")
						&& entity.getShippingStatus().equals("0")) {
					Log.i("entity",""+entity);
					if (entity.getOrderStatus().equals("1")) {
						holder.shenqing.setVisibility(View.VISIBLE);
						holder.chexiao.setVisibility(View.GONE);
					}else if (entity.getOrderStatus().equals("8")) {
						holder.shenqing.setVisibility(View.GONE);
						holder.chexiao.setVisibility(View.VISIBLE);
					} else if(entity.getPayStatus().equals("2")){
						holder.shenqing.setVisibility(View.VISIBLE);
						holder.chexiao.setVisibility(View.GONE);
					}else {
						holder.shenqing.setVisibility(View.GONE);
						holder.chexiao.setVisibility(View.GONE);
					}

				}else{
					holder.shenqing.setVisibility(View.GONE);
					holder.chexiao.setVisibility(View.GONE);
				}

				holder.shenqing.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage("您确定要申请退款");
						builder.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int arg1) {
										// The refund URL takes the id cast to int, while the other
										// URLs take it as a string.
										Log.i("dev_shenqing",UserApi.getRefundOrderUrl((int)entity.getOrderId()));
										NetworkHandler
												.getInstance(context)
												.addToStringQueue(
														Method.POST,
														UserApi.getRefundOrderUrl((int)entity.getOrderId()),
														null,
														new Response.Listener<String>() {

															@Override
															public void onResponse(
																	String response) {
																Log.i("dev_shenqing",response);
																if (UserApi
																		.checkRefundOrderSuccess(
																				response)
																		.equals("0x000")) {
																	XFToast.showTextShort("申请退款成功");
																	// Order "8" is the refund-pending state, so the
																	// refresh swaps apply for undo on this row.
																	entity.setOrderStatus("8");
																	notifyDataSetChanged();
																} else {
																	XFToast.showTextShort("申请退款失败");
																}
															}
														},
														"refund_order");

									}
								});
						builder.setPositiveButton("取消", null);
						builder.show();
					}
				});

				holder.fukuan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage("您确定要支付吗？");
						builder.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int arg1) {
										// 订单
										StringBuffer sb = new StringBuffer();
										// The goods name is read from datas at the position
										// captured at bind time, while amount and log id come from
										// the captured entity; both are the same object while the
										// list is unchanged.
										OrderEntity order = datas.get(position);
										sb.append(order.getGoodName());
										// The goods name serves as both the subject and the body
										// of the order string.
										String orderInfo = PayUtils.getOrderInfo(sb.toString(), sb.toString(),
												entity.getOrderAmount()+"", entity.getLogId());
										
										// 对订单签名
										String sign = PayUtils.sign(orderInfo);
										try {
											// 仅需对sign 做URL编码
											sign = URLEncoder.encode(sign, "UTF-8");
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										
										// 完整的符合支付宝参数规范的订单信息
										final String payInfo = orderInfo
												+ "&sign=\"" + sign + "\"&"
												+ PayUtils.getSignType();
										// The result is posted to mHandler so that entity updates
										// and notifyDataSetChanged run on the handler's thread
										// rather than on this pay thread.
										final Runnable payRunnable = new Runnable() {
											
											public void run() {
												// 构造PayTask 对象
												PayTask alipay = new PayTask(
														(TabActivity) context);
												// 调用支付接口，获取支付结果
												String result = alipay
														.pay(payInfo);
												
												Message msg = new Message();
												// what carries the row position so the handler
												// updates the matching entry in datas.
												msg.what = position;
												msg.obj = result;
												mHandler.sendMessage(msg);
											}
										};
										// 必须异步调用
										Thread payThread = new Thread(payRunnable);
										payThread.start();

									}
								});
						builder.setPositiveButton("取消", null);
						builder.show();
					}
				});
				// The pay button shows only for Alipay orders that are both unpaid and
				// unconfirmed. When it shows, cancel gets fresh params placing it left of the pay
				// button with a 10 px right margin. When it is hidden, cancel's current params get
				// ALIGN_PARENT_RIGHT and zero margins.
				if (entity.getPayName().equals("支付宝")
						&& entity.getPayStatus().equals("0")
						&& entity.getOrderStatus().equals("0")) {
					holder.fukuan.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.LEFT_OF, R.id.fukuan);
					params.setMargins(0, 0, 10, 0);
					holder.quxiao.setLayoutParams(params);

				} else {
					holder.fukuan.setVisibility(View.GONE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.quxiao
							.getLayoutParams();
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.setMargins(0, 0, 0, 0);
				}
				// Unconfirmed orders get red status text; every other state gets grey.
				if (entity.getOrderStatus().equals("0")) {
					holder.status.setTextColor(Color.parseColor("#ff0000"));
				} else {
					holder.status.setTextColor(Color.parseColor("#8c8c8c"));
				}
				
				// The number is followed by a "view" label, since clicking it opens the detail
				// page.
				holder.orderSn.setText(entity.getOrderSn()+"   查看");
			}else {
				// Until its status arrives the row shows no status, no number and no buttons, so
				// nothing of the order it showed before stays on it.
				holder.status.setText("");
				holder.orderStatus.setText("");
				holder.orderSn.setText("");
				holder.quxiao.setVisibility(View.GONE);
				holder.shenqing.setVisibility(View.GONE);
				holder.chexiao.setVisibility(View.GONE);
				holder.fukuan.setVisibility(View.GONE);
				// parseOrderStatus yields order, shipping, pay and order number in that order, or
				// null. On success the entity is filled and notifyDataSetChanged redraws the row
				// through the branch above. On null the row stays blank, and each later bind of
				// the row sends the request again while a field is still missing.
				NetworkHandler.getInstance(context).stringRequest(Method.POST, UserApi.getOrderStatusUrl(entity.getOrderId()+""),
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								PLog.d("response", response);
								String[] status = UserApi.parseOrderStatus(response);
								if (status != null) {
									PLog.d("response", response);
									entity.setOrderStatus(status[0]);
									entity.setShippingStatus(status[1]);
									entity.setPayStatus(status[2]);
									entity.setOrderSn(status[3]);
									notifyDataSetChanged();
								}
							}
						}, null);
			}
			
			// This is the same holder as above, read back from the tag; time and amount are set on
			// both branches.
			ItemHolder item = (ItemHolder) convertView.getTag();
			item.title.setText(entity.getOrderTime());
			item.price.setText("￥" + entity.getOrderAmount() + "元");
			return convertView;
		}
		return null;
	}
	
	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the adapter and
	 * handleMessage runs there, not on the pay thread.
	 */
	private Handler mHandler = new Handler() {
		 public void handleMessage(android.os.Message msg) {
			 // The position comes from msg.what, as set by the pay thread.
			 int position = msg.what;
			 PayResult payResult = new PayResult((String) msg.obj);
			// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
			 String resultStatus = payResult.getResultStatus();
			 // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
			 if (TextUtils.equals(resultStatus, "9000")) {
				 XFToast.showTextShort("支付成功");
				 // Success marks the entry paid and confirmed (pay "2", order "1") and sets
				 // payCode "true" and refund status "1". On the refresh the pay button hides and,
				 // for an unshipped order, apply-refund shows.
				 datas.get(position).setPayCode("true");
				 datas.get(position).setPayStatus("2");
				 datas.get(position).setOrderStatus("1");
				 datas.get(position).setRefundStatus("1");
				 notifyDataSetChanged();
			 } else {
				 // 判断resultStatus 为非"9000"则代表可能支付失败
				 // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
				 if (TextUtils.equals(resultStatus, "8000")) {
					 Toast.makeText(context, "支付结果确认中",
							 Toast.LENGTH_SHORT).show();
				 } else {
					 // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					 Toast.makeText(context, "支付失败，请稍后再试",
							 Toast.LENGTH_SHORT).show();
				 }
			 }
		 }
	 };

	/**
	 * Builds "order,pay,shipping" labels from the three codes, and an unknown code leaves its part
	 * empty. For example, ("1","0","2") gives "已确认,已付款,未发货", and ("9","0","2") gives ",已付款,未发货".
	 * Each argument must be non-null, since equals is called on it.
	 */
	public String getStatus(String orderState, String billState,
			String payState) {
		String orderStatus = "";
		String payStatus = "";
		String billStatus = "";
		if (orderState.equals("0")) {
			orderStatus = "未确认";
		} else if (orderState.equals("1")) {
			orderStatus = "已确认";
		} else if (orderState.equals("2")) {
			orderStatus = "已取消";
		} else if (orderState.equals("3")) {
			orderStatus = "无效";
		} else if (orderState.equals("4")) {
			orderStatus = "退货";
		}else if (orderState.equals("8")) {
			orderStatus = "申请退款中";
		}
		if (billState.equals("0")) {
			billStatus = "未发货";
		} else if (billState.equals("1")) {
			billStatus = "已发货";
		} else if (billState.equals("2")) {
			billStatus = "已收货";
		} else if (billState.equals("3")) {
			billStatus = "备货中";
		}
		if (payState.equals("0")) {
			payStatus = "未付款";
		} else if (payState.equals("1")) {
			payStatus = "付款中";
		} else if (payState.equals("2")) {
			payStatus = "已付款";
		}
		return orderStatus + "," + payStatus + ","
				+ billStatus;
	}
}
