// Part of the replacement server: stands in for the shop API (orders, cart, payment, home page, version). Not the vendor's code.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Goods, orders and carts of the shop (SHOP = http://shopapi.store.example/api/).
 * E4 wap_order_api.php?act=list&user_id=, E5 act=order_status&order_id=, E6 act=order_info&order_id=,
 * E7 act=cancel_order, E8 act=cancel_refund, E9 act=refund_order (UserApi)
 * E10 wap_cart_api.php?act=add&goods_id=&user_id=&number=, E11 wap_pay_api.php?act=ali_sale (UserApi)
 * E12 wap_index_api.php?act=index, E13 wap_version_api.php?act=check&package= (ContentApi)
 * Lists and objects come as {"result":"success","info":X}, order actions as {"error_code":"0x000"}.
 * Seed section "shop":
 * "goods": [{"goods_id", "goods_name", "goods_thumb", "goods_img", "shop_price", "market_price",
 *           "sold_count", "types": [{"name", "values": [{"id", "label", "price"}]}]}]
 * "orders": [{"order_id", "order_sn", "user_id", "time" (unix s), "order_status", "shipping_status",
 *            "pay_status", "pay_name", "shipping_name", "shipping_fee", "bonus", "address_id",
 *            "invoice_no", "log_id", "goods": [{"goods_id", "number", "goods_attr"}]}]
 * "carts": [{"user_id", "goods_id", "number", "goods_attr"}]
 * "index": [{"type": "flow"|"hot"|"brick", "title", "image", "map": ImageMap}]
 * "versions": {package: {"version_code", "version_name", "desc", "url"}}
 * "ali_sale": yuan off when paying with Alipay
 */
public class ShopRoutes {

	static final String HOST = "shopapi.store.example";
	static final String PAY_ALIPAY = "支付宝";

	private final StubServer server;
	private final Map<Integer, Goods> goods = new LinkedHashMap<>();
	private final List<Order> orders = new ArrayList<>();
	private final List<CartLine> carts = new ArrayList<>();
	private final JsonArray index;
	private final JsonObject versions;
	private int aliSale;

	public static class Goods {
		public final int id;
		public String name;
		/** absolute image URLs */
		public String thumb;
		public String image;
		public double shopPrice;
		public double marketPrice;
		public int soldCount;
		/** spec groups, ItemDetailTypeEntity in JSON */
		public JsonArray types = new JsonArray();

		Goods(int id) {
			this.id = id;
		}
	}

	/** one goods of an order, at the price it was bought */
	public static class OrderLine {
		public final int goodsId;
		public final int number;
		public final String attr;
		public final double price;

		OrderLine(int goodsId, int number, String attr, double price) {
			this.goodsId = goodsId;
			this.number = number;
			this.attr = attr;
			this.price = price;
		}
	}

	public static class Order {
		public final int id;
		public final int userId;
		public String sn;
		/** unix seconds */
		public long time;
		/** 0 unconfirmed, 1 confirmed, 2 cancelled, 3 invalid, 4 returned, 5 done, 8 refund asked */
		public String orderStatus;
		/** 0 not shipped, 1 shipped, 2 received, 3 being prepared */
		public String shippingStatus;
		/** 0 unpaid, 1 paying, 2 paid */
		public String payStatus;
		/** "支付宝" or "货到付款" */
		public String payName;
		public String shippingName;
		public double shippingFee;
		public double bonus;
		public String consignee;
		public String mobile;
		public String address;
		public String invoiceNo;
		public String logId;
		/** "1" while a refund is asked */
		public String refundStatus = "0";
		public final List<OrderLine> lines = new ArrayList<>();

		Order(int id, int userId) {
			this.id = id;
			this.userId = userId;
		}

		public double goodsAmount() {
			double sum = 0;
			for (OrderLine line : lines) {
				sum += line.price * line.number;
			}
			return sum;
		}

		/** goods + shipping - bonus */
		public double amount() {
			return goodsAmount() + shippingFee - bonus;
		}
	}

	public static class CartLine {
		public final int userId;
		public final int goodsId;
		public int number;
		public String attr;

		CartLine(int userId, int goodsId, int number, String attr) {
			this.userId = userId;
			this.goodsId = goodsId;
			this.number = number;
			this.attr = attr;
		}
	}

	public ShopRoutes(StubServer server) {
		this.server = server;
		JsonObject seed = server.getState().section("shop");
		if (seed.has("goods")) {
			for (JsonElement e : seed.getAsJsonArray("goods")) {
				JsonObject o = e.getAsJsonObject();
				Goods g = new Goods(o.get("goods_id").getAsInt());
				g.name = Wire.str(o, "goods_name");
				g.thumb = Wire.str(o, "goods_thumb");
				g.image = o.has("goods_img") ? Wire.str(o, "goods_img") : g.thumb;
				g.shopPrice = o.get("shop_price").getAsDouble();
				g.marketPrice = o.has("market_price") ? o.get("market_price").getAsDouble() : g.shopPrice;
				g.soldCount = Wire.num(o, "sold_count", 0);
				if (o.has("types")) {
					g.types = o.getAsJsonArray("types");
				}
				goods.put(g.id, g);
			}
		}
		if (seed.has("orders")) {
			for (JsonElement e : seed.getAsJsonArray("orders")) {
				orders.add(seedOrder(e.getAsJsonObject()));
			}
		}
		if (seed.has("carts")) {
			for (JsonElement e : seed.getAsJsonArray("carts")) {
				JsonObject o = e.getAsJsonObject();
				carts.add(new CartLine(o.get("user_id").getAsInt(), o.get("goods_id").getAsInt(),
						Wire.num(o, "number", 1), Wire.str(o, "goods_attr")));
			}
		}
		index = seed.has("index") ? seed.getAsJsonArray("index") : new JsonArray();
		versions = seed.has("versions") ? seed.getAsJsonObject("versions") : new JsonObject();
		aliSale = Wire.num(seed, "ali_sale", 0);
	}

	private Order seedOrder(JsonObject o) {
		Order order = new Order(o.get("order_id").getAsInt(), o.get("user_id").getAsInt());
		order.sn = Wire.str(o, "order_sn");
		order.time = o.get("time").getAsLong();
		order.orderStatus = Wire.str(o, "order_status");
		order.shippingStatus = Wire.str(o, "shipping_status");
		order.payStatus = Wire.str(o, "pay_status");
		order.payName = Wire.str(o, "pay_name");
		order.shippingName = Wire.str(o, "shipping_name");
		order.shippingFee = o.has("shipping_fee") ? o.get("shipping_fee").getAsDouble() : 0;
		order.bonus = o.has("bonus") ? o.get("bonus").getAsDouble() : 0;
		order.invoiceNo = Wire.str(o, "invoice_no");
		order.logId = Wire.str(o, "log_id");
		if (order.orderStatus.equals("8")) {
			order.refundStatus = "1";
		}
		// the delivery address is copied into the order, as a shop does
		UserRoutes users = server.getState().area(UserRoutes.class);
		for (UserRoutes.Address address : users.addresses(order.userId)) {
			if (address.id == Wire.num(o, "address_id", 0)) {
				order.consignee = address.consignee;
				order.mobile = address.mobile;
				order.address = users.fullAddress(address);
			}
		}
		for (JsonElement e : o.getAsJsonArray("goods")) {
			JsonObject l = e.getAsJsonObject();
			int goodsId = l.get("goods_id").getAsInt();
			order.lines.add(new OrderLine(goodsId, Wire.num(l, "number", 1), Wire.str(l, "goods_attr"),
					goods.get(goodsId).shopPrice));
		}
		return order;
	}

	public void register() {
		server.getState().addArea(this);
		server.route(HOST, "/api/wap_order_api.php", this::orderApi);
		server.route(HOST, "/api/wap_cart_api.php", this::cartApi);
		server.route(HOST, "/api/wap_pay_api.php", this::payApi);
		server.route(HOST, "/api/wap_index_api.php", this::indexApi);
		server.route(HOST, "/api/wap_version_api.php", this::versionApi);
	}

	/** the goods, or null */
	public Goods goods(int id) {
		synchronized (server.getState()) {
			return goods.get(id);
		}
	}

	/** goods whose name contains the keyword (ignoring case), in seed order */
	public List<Goods> searchGoods(String keyword) {
		synchronized (server.getState()) {
			List<Goods> list = new ArrayList<>();
			String k = keyword.trim().toLowerCase();
			if (k.isEmpty()) {
				return list;
			}
			for (Goods g : goods.values()) {
				if (g.name.toLowerCase().contains(k)) {
					list.add(g);
				}
			}
			return list;
		}
	}

	/** the order, or null */
	public Order order(int id) {
		synchronized (server.getState()) {
			for (Order order : orders) {
				if (order.id == id) {
					return order;
				}
			}
			return null;
		}
	}

	/** the user's orders, newest first */
	public List<Order> orders(int userId) {
		synchronized (server.getState()) {
			List<Order> list = new ArrayList<>();
			for (Order order : orders) {
				if (order.userId == userId) {
					list.add(order);
				}
			}
			Collections.sort(list, (a, b) -> Long.compare(b.time, a.time));
			return list;
		}
	}

	/** the user's cart lines, in the order they were added */
	public List<CartLine> cart(int userId) {
		synchronized (server.getState()) {
			List<CartLine> list = new ArrayList<>();
			for (CartLine line : carts) {
				if (line.userId == userId) {
					list.add(line);
				}
			}
			return list;
		}
	}

	public void setAliSale(int yuan) {
		synchronized (server.getState()) {
			aliSale = yuan;
		}
	}

	private Reply orderApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "list":
			return orderList(req);
		case "order_status":
			return orderStatus(req);
		case "order_info":
			return orderInfo(req);
		case "cancel_order":
			return cancelOrder(req);
		case "cancel_refund":
			return cancelRefund(req);
		case "refund_order":
			return refundOrder(req);
		default:
			return Wire.unknown(req);
		}
	}

	private Reply cartApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "add":
			return addToCart(req);
		default:
			return Wire.unknown(req);
		}
	}

	private Reply payApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "ali_sale":
			return Wire.success(new JsonPrimitive(aliSale));
		default:
			return Wire.unknown(req);
		}
	}

	private Reply indexApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "index":
			return Wire.success(index.deepCopy());
		default:
			return Wire.unknown(req);
		}
	}

	private Reply versionApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "check":
			return checkVersion(req);
		default:
			return Wire.unknown(req);
		}
	}

	/** the status text the order list shows beside the order */
	static String nowStatus(Order order) {
		switch (order.orderStatus) {
		case "2":
			return "已取消";
		case "3":
			return "无效";
		case "4":
			return "退货";
		case "5":
			return "已完成";
		case "8":
			return "退款中";
		}
		if (order.payName.equals(PAY_ALIPAY) && order.payStatus.equals("0")) {
			return "待付款";
		}
		if (order.orderStatus.equals("0")) {
			return "待确认";
		}
		switch (order.shippingStatus) {
		case "1":
			return "已发货";
		case "2":
			return "已收货";
		case "3":
			return "备货中";
		default:
			return "待发货";
		}
	}

	/** E4: {"result":"success","info":[OrderEntity...]} newest first; first goods stands for the order */
	private Reply orderList(Req req) {
		JsonArray info = new JsonArray();
		for (Order order : orders(Wire.intParam(req, "user_id", 0))) {
			JsonObject o = statusJson(order);
			o.addProperty("order_id", order.id);
			o.addProperty("order_time", Wire.date(order.time));
			o.addProperty("now_status", nowStatus(order));
			o.addProperty("pay_name", order.payName);
			o.addProperty("order_amount", Wire.price(order.amount()));
			o.addProperty("log_id", order.logId);
			o.addProperty("refund_status", order.refundStatus);
			if (!order.lines.isEmpty()) {
				Goods first = goods.get(order.lines.get(0).goodsId);
				o.addProperty("goods_name", order.lines.size() == 1 ? first.name
						: first.name + " 等" + order.lines.size() + "件商品");
				o.addProperty("goods_thumb", first.thumb);
				o.addProperty("shop_price", Wire.price(order.lines.get(0).price));
			}
			info.add(o);
		}
		return Wire.success(info);
	}

	private static JsonObject statusJson(Order order) {
		JsonObject o = new JsonObject();
		o.addProperty("order_sn", order.sn);
		o.addProperty("order_status", order.orderStatus);
		o.addProperty("shipping_status", order.shippingStatus);
		o.addProperty("pay_status", order.payStatus);
		return o;
	}

	/** E5: {"result":"success","info":{order_status,shipping_status,pay_status,order_sn}} */
	private Reply orderStatus(Req req) {
		Order order = order(Wire.intParam(req, "order_id", 0));
		return order == null ? Wire.failed() : Wire.success(statusJson(order));
	}

	/** E6: {"result":"success","info":OrderDetailEntity} with its goods */
	private Reply orderInfo(Req req) {
		Order order = order(Wire.intParam(req, "order_id", 0));
		if (order == null) {
			return Wire.failed();
		}
		JsonObject o = statusJson(order);
		o.addProperty("order_id", order.id);
		o.addProperty("order_time", Wire.date(order.time));
		o.addProperty("mobile", order.mobile);
		o.addProperty("consignee", order.consignee);
		o.addProperty("address", order.address);
		o.addProperty("formated_goods_amount", "￥" + Wire.price(order.goodsAmount()) + "元");
		o.addProperty("formated_shipping_fee", "￥" + Wire.price(order.shippingFee) + "元");
		o.addProperty("formated_total_fee", "￥" + Wire.price(order.amount()) + "元");
		o.addProperty("now_status", nowStatus(order));
		o.addProperty("log_id", order.logId);
		o.addProperty("refund_status", order.refundStatus);
		o.addProperty("pay_name", order.payName);
		o.addProperty("pay_online", order.payName.equals(PAY_ALIPAY) ? "1" : "0");
		o.addProperty("shipping_name", order.shippingName);
		o.addProperty("bonus", Wire.price(order.bonus));
		o.addProperty("shipping_fee", Wire.price(order.shippingFee));
		o.addProperty("goods_amount", Wire.price(order.goodsAmount()));
		o.addProperty("invoice_no", order.invoiceNo);
		o.addProperty("order_amount", Math.round(order.amount() * 100) / 100.0);
		JsonArray lines = new JsonArray();
		for (OrderLine line : order.lines) {
			Goods g = goods.get(line.goodsId);
			JsonObject l = new JsonObject();
			l.addProperty("goods_id", String.valueOf(g.id));
			l.addProperty("goods_name", g.name);
			l.addProperty("goods_thumb", g.thumb);
			l.addProperty("goods_img", g.image);
			l.addProperty("shop_price", line.price);
			l.addProperty("goods_number", line.number);
			// shown as "subtotal X number": the unit price
			l.addProperty("subtotal", "￥" + Wire.price(line.price));
			l.addProperty("goods_attr", line.attr);
			lines.add(l);
		}
		o.add("goods", lines);
		return Wire.success(o);
	}

	/** E7: an unconfirmed order becomes cancelled 2/0/0 */
	private Reply cancelOrder(Req req) {
		Order order = order(Wire.intParam(req, "order_id", 0));
		if (order == null) {
			return Wire.error("0x001");
		}
		if (!order.orderStatus.equals("0")) {
			return Wire.error("0x002");
		}
		order.orderStatus = "2";
		order.shippingStatus = "0";
		order.payStatus = "0";
		return Wire.ok();
	}

	/** E8: a refund asked for goes back to confirmed and paid, 1/0/2 */
	private Reply cancelRefund(Req req) {
		Order order = order(Wire.intParam(req, "order_id", 0));
		if (order == null) {
			return Wire.error("0x001");
		}
		if (!order.orderStatus.equals("8")) {
			return Wire.error("0x002");
		}
		order.orderStatus = "1";
		order.shippingStatus = "0";
		order.payStatus = "2";
		order.refundStatus = "0";
		return Wire.ok();
	}

	/** E9: a paid order not yet shipped gets order status 8 (refund asked) */
	private Reply refundOrder(Req req) {
		Order order = order(Wire.intParam(req, "order_id", 0));
		if (order == null) {
			return Wire.error("0x001");
		}
		if (!order.payStatus.equals("2") || !order.shippingStatus.equals("0")
				|| !(order.orderStatus.equals("0") || order.orderStatus.equals("1"))) {
			return Wire.error("0x002");
		}
		order.orderStatus = "8";
		order.refundStatus = "1";
		return Wire.ok();
	}

	/** E10: adds number (default 1) of the goods to the user's cart; same goods adds up */
	private Reply addToCart(Req req) {
		int userId = Wire.intParam(req, "user_id", 0);
		Goods g = goods.get(Wire.intParam(req, "goods_id", 0));
		int number = Wire.intParam(req, "number", 1);
		if (server.getState().area(UserRoutes.class).user(userId) == null) {
			return Wire.error("0x002");
		}
		if (g == null || number < 1) {
			return Wire.error("0x001");
		}
		String attr = Wire.param(req, "goods_attr");
		for (CartLine line : carts) {
			if (line.userId == userId && line.goodsId == g.id && line.attr.equals(attr)) {
				line.number += number;
				return Wire.ok();
			}
		}
		carts.add(new CartLine(userId, g.id, number, attr));
		return Wire.ok();
	}

	/** E13: {"result":"success","info":{version_code,version_name,desc,url}} of the package */
	private Reply checkVersion(Req req) {
		JsonElement version = versions.get(Wire.param(req, "package"));
		return version == null ? Wire.failed() : Wire.success(version.deepCopy());
	}
}
