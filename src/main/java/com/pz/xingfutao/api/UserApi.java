/*
 * Builds the request addresses for the shop's order, cart and Alipay discount endpoints, and turns
 * their JSON replies into entities, status arrays, flags or numbers. Methods come in pairs: a
 * get...Url method makes the address, and the caller hands the fetched body to the matching parse
 * or check method. Everything is static and holds no state. Each URL is baseUrl from BaseApi plus
 * an act name, with query values concatenated as passed. Order submission also needs a form map,
 * which getOrderSubmitParams builds from the cart's ItemDetailEntity list.
 */
package com.pz.xingfutao.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pz.xingfutao.entities.ItemDetailEntity;
import com.pz.xingfutao.entities.OrderDetailEntity;
import com.pz.xingfutao.entities.OrderEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi extends BaseApi {

	/**
	 * Ends in "act=", so each builder appends the action first; getMyOrderUrl(42) yields this
	 * prefix plus "list&user_id=42".
	 */
	private static final String orderUrl = baseUrl + "wap_order_api.php?act=";//订单
	private static final String addCartUrl = baseUrl + "wap_cart_api.php?act=add";//加入购物车
	private static final String aliSaleUrl = baseUrl + "wap_pay_api.php?act=ali_sale";//支付宝立减金额

	public static String getMyOrderUrl(int userId) {
		return orderUrl + "list&user_id=" + userId;
	}

	public static List<OrderEntity> parseMyOrder(String json) {
		// The anonymous TypeToken subclass keeps the List<OrderEntity> element type, which erasure
		// would otherwise lose, so Gson fills the list with OrderEntity objects.
		return parseList(json, new TypeToken<List<OrderEntity>>() {}.getType());
	}

	public static String getOrderStatusUrl(String orderId) {
		return orderUrl + "order_status&order_id=" + orderId;
	}

	/**
	 * 返回 {order_status, shipping_status, pay_status, order_sn}，失败为 null
	 */
	public static String[] parseOrderStatus(String json) {
		return new ExceptionParser<String[]>(json) {

			@Override
			protected String[] parse(String response) throws Exception {
				// getString throws JSONException when any of the four keys is missing, so a reply
				// lacking one ends parse by exception instead of leaving that slot empty.
				JSONObject jsonObject = object(resolve(response));
				return new String[] { jsonObject.getString("order_status"), jsonObject.getString("shipping_status"),
						jsonObject.getString("pay_status"), jsonObject.getString("order_sn") };
			}
		}.exec();
	}

	public static String getOrderDetailUrl(int orderId) {
		return orderUrl + "order_info&order_id=" + orderId;
	}

	public static OrderDetailEntity parseOrderDetailContent(String json) {
		return new ExceptionParser<OrderDetailEntity>(json) {

			@Override
			protected OrderDetailEntity parse(String response) throws Exception {
				// Gson reads the resolved object after it is turned back into text, mapping its
				// keys onto OrderDetailEntity's fields.
				return new Gson().fromJson(object(resolve(response)).toString(), OrderDetailEntity.class);
			}
		}.exec();
	}

	/**
	 * 取消订单
	 */
	public static String getOrderCancelUrl(String orderId) {
		return orderUrl + "cancel_order&order_id=" + orderId;
	}

	public static String checkDelOrderSuccess(String json) {
		// The cancel, withdraw-refund and refund checks all return the base class's errorCode
		// result unchanged, and callers compare the code themselves.
		return errorCode(json);
	}

	/**
	 * 撤销退款申请
	 */
	public static String getCheXiaoUrl(String orderId) {
		return orderUrl + "cancel_refund&order_id=" + orderId;
	}

	public static String checkCheXiao(String json) {
		return errorCode(json);
	}

	/**
	 * 申请退款
	 */
	public static String getRefundOrderUrl(int orderId) {
		return orderUrl + "refund_order&order_id=" + orderId;
	}

	public static String checkRefundOrderSuccess(String json) {
		return errorCode(json);
	}

	public static String getAddCartUrl(String goodsId, int userId) {
		return addCartUrl + "&goods_id=" + goodsId + "&user_id=" + userId + "&number=1";
	}

	/**
	 * 加入购物车 number 件，spec 为所选规格选项的 id，逗号分隔（没有规格为 ""）
	 */
	public static String getAddCartUrl(String goodsId, int userId, int number, String spec) {
		// With spec "" the address still ends in "&spec="; goods 7, user 3, number 2 gives
		// "...&goods_id=7&user_id=3&number=2&spec=".
		return addCartUrl + "&goods_id=" + goodsId + "&user_id=" + userId + "&number=" + number + "&spec=" + spec;
	}

	/**
	 * error_code 为 "0x000"/"0"，或 result 为 "success" 时成功
	 */
	public static boolean checkAddToCart(String json) {
		return checkSuccess(json);
	}

	public static String getAliSaleUrl() {
		return aliSaleUrl;
	}

	/**
	 * 支付宝立减的元数，失败为 0
	 */
	public static int parseAliSale(String json) {
		try {
			String payload;
			try {
				JSONObject jsonObject = new JSONObject(json);
				// An error_code other than "0x000" or "0" counts as failure and returns 0; on
				// success the amount is read as text from rtn_info.
				if (jsonObject.has("error_code")) {
					if (!(jsonObject.getString("error_code").equals("0x000")
							|| jsonObject.getString("error_code").equals("0")))
						return 0;
					payload = jsonObject.getString("rtn_info");
				} else {
					payload = versionCompatResolver(json);
				}
			} catch (JSONException e) {
				// 直接返回数字
				payload = json;
			}
			// Parsing as a double and then casting truncates toward zero, so "12.8" gives 12 and
			// "5" gives 5. A bare "5" body is not a JSON object, so it reaches this line through
			// the JSONException branch. Non-numeric text or a null payload falls to the outer
			// catch, which returns 0.
			return (int) Double.parseDouble(payload.trim());
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	private static final String cartUrl = baseUrl + "wap_cart_api.php?act=";//购物车

	/**
	 * 购物车：{"result":"success","info":[{goods_id,goods_name,goods_thumb,shop_price,goods_number,goods_attr}]}
	 */
	public static String getCartListUrl(int userId) {
		return cartUrl + "list&user_id=" + userId;
	}

	public static List<ItemDetailEntity> parseCartList(String json) {
		// Each cart line becomes an ItemDetailEntity, with goods_number landing in purchaseCount
		// and goods_attr in typeNames.
		return parseList(json, new TypeToken<List<ItemDetailEntity>>() {}.getType());
	}

	/**
	 * 修改购物车中商品的数量为 number
	 */
	public static String getCartChangeUrl(String goodsId, int userId, int number) {
		return cartUrl + "update&goods_id=" + goodsId + "&user_id=" + userId + "&number=" + number;
	}

	/**
	 * 从购物车删除商品
	 */
	public static String getCartDeleteUrl(String goodsId, int userId) {
		return cartUrl + "delete&goods_id=" + goodsId + "&user_id=" + userId;
	}

	/**
	 * 修改数量、删除的结果，格式同加入购物车
	 */
	public static boolean checkCartChange(String json) {
		// Goes through checkAddToCart to checkSuccess, so any change to that success test changes
		// this one too.
		return checkAddToCart(json);
	}

	/**
	 * 提交订单，表单参数见 getOrderSubmitParams
	 */
	public static String getOrderSubmitUrl() {
		return orderUrl + "done";
	}

	/**
	 * payWay 0 货到付款，1 支付宝；bonusId 0 为不用红包；goods 为 "goods_id:数量" 以逗号相连
	 */
	public static Map<String, String> getOrderSubmitParams(int userId, String consignee, String mobile,
			String address, int province, int city, int district, int payWay, String bestTime, int bonusId,
			String postscript, List<ItemDetailEntity> goods) {
		// Joins id:count pairs with commas: item 12 with 2 and item 30 with 1 give "12:2,30:1",
		// and an empty list gives "".
		StringBuilder goodsParam = new StringBuilder();
		for (ItemDetailEntity entity : goods) {
			if (goodsParam.length() > 0)
				goodsParam.append(",");
			goodsParam.append(entity.getId()).append(":").append(entity.getPurchaseCount());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId + "");
		params.put("consignee", consignee);
		params.put("mobile", mobile);
		params.put("address", address);
		params.put("province", province + "");
		params.put("city", city + "");
		params.put("district", district + "");
		params.put("pay_id", payWay + "");
		params.put("best_time", bestTime);
		params.put("bonus_id", bonusId + "");
		params.put("postscript", postscript);
		params.put("goods", goodsParam.toString());
		return params;
	}

	/**
	 * 成功 {"result":"success","info":{"order_id":..,"order_sn":".."}} 时返回订单号，失败为 null
	 */
	public static String parseOrderSubmit(String json) {
		try {
			JSONObject jsonObject = object(json);
			// Only a checker result of exactly "success" goes on; any other result returns null
			// before info is read.
			if (!versionCompatChecker(jsonObject.toString()).equals("success"))
				return null;
			// A missing order_sn makes getString throw, and the catch turns that into null.
			return object(versionCompatResolver(jsonObject.toString())).getString("order_sn");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 失败 {"result":"failed","info":"原因"} 的原因，没有时为 ""
	 */
	public static String parseOrderSubmitError(String json) {
		try {
			// opt returns null for a missing key and a JSONObject on a success reply, so only a
			// string info is passed back as the reason.
			Object info = object(json).opt("info");
			return info instanceof String ? (String) info : "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
