// Part of the replacement server: stands in for the shop API (orders, cart, payment, home page, version). Not the vendor's code.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Goods, orders and carts of the shop (SHOP = http://shopapi.store.example/api/), and the app's feedback.
 * wap_order_api.php?act=list&user_id=, act=order_status&order_id=, act=order_info&order_id=,
 * act=cancel_order, act=cancel_refund, act=refund_order, act=done (form: submit an order) (UserApi)
 * wap_cart_api.php?act=add&goods_id=&user_id=&number=[&spec=], act=list&user_id=,
 * act=update&goods_id=&user_id=&number=, act=delete&goods_id=&user_id= (UserApi)
 * wap_pay_api.php?act=ali_sale (UserApi)
 * wap_index_api.php?act=index, wap_version_api.php?act=check&package= (ContentApi),
 * the APK at each version's url (Range resumes)
 * wap_goods_api.php?act=list&page=&count=, act=search&type=&keyword=&page=&count=, act=detail&goods_id=,
 * act=hot_search; wap_feedback_api.php?act=add (form user_id, content) (ContentApi)
 * Lists and objects come as {"result":"success","info":X}, order actions as {"error_code":"0x000"}.
 * Seed section "shop":
 * "goods": [{"goods_id", "goods_name", "goods_thumb", "goods_img", "goods_desc" (HTML), "shop_price",
 *           "market_price", "sold_count", "types": [{"name", "values": [{"id", "label", "price"}]}]}]
 * "orders": [{"order_id", "order_sn", "user_id", "time" (unix s), "order_status", "shipping_status",
 *            "pay_status", "pay_name", "shipping_name", "shipping_fee", "bonus", "address_id",
 *            "invoice_no", "log_id", "goods": [{"goods_id", "number", "goods_attr"}]}]
 * "carts": [{"user_id", "goods_id", "number", "goods_attr"}]
 * "index": [{"type": "flow"|"hot"|"brick", "title", "image", "map": ImageMap}]
 * "versions": {package: {"version_code", "version_name", "desc", "url"}}
 * "ali_sale": yuan off when paying with Alipay
 * "shipping_name": the carrier of new orders; "hot_search": the hot search words
 */
public class ShopRoutes {

	static final String HOST = "shopapi.store.example";
	static final String PAY_ALIPAY = "支付宝";
	static final String PAY_COD = "货到付款";
	/** orders of more than this many yuan of goods ship free */
	static final double FREE_SHIPPING_OVER = 199;
	static final double SHIPPING_FEE = 15;
	static final int FEEDBACK_MAX = 200;

	private final StubServer server;
	private final Map<Integer, Goods> goods = new LinkedHashMap<>();
	private final List<Order> orders = new ArrayList<>();
	private final List<CartLine> carts = new ArrayList<>();
	private final JsonArray index;
	private final JsonObject versions;
	private final JsonArray hotSearch;
	private final String shippingName;
	private final List<Feedback> feedback = new ArrayList<>();
	private int aliSale;
	/** bytes of the next APK download after which its connection breaks, or -1 */
	private int apkBreakAfter = -1;

	public static class Goods {
		public final int id;
		public String name;
		/** absolute image URLs */
		public String thumb;
		public String image;
		/** the description page, HTML */
		public String desc;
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
		/** yuan off for paying with Alipay */
		public double discount;
		public String consignee;
		public String mobile;
		public String address;
		public String invoiceNo;
		public String logId;
		/** the buyer's note and delivery time of a submitted order */
		public String postscript = "";
		public String bestTime = "";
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

		/** goods + shipping - bonus - Alipay discount, not below 0 */
		public double amount() {
			return Math.max(0, goodsAmount() + shippingFee - bonus - discount);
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

	/** one feedback of the app's feedback page */
	public static class Feedback {
		/** 0 = not logged in */
		public final int userId;
		public final String content;
		/** unix seconds */
		public final long time;

		Feedback(int userId, String content, long time) {
			this.userId = userId;
			this.content = content;
			this.time = time;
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
				g.desc = Wire.str(o, "goods_desc");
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
		hotSearch = seed.has("hot_search") ? seed.getAsJsonArray("hot_search") : new JsonArray();
		shippingName = Wire.str(seed, "shipping_name");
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
		server.route(HOST, "/api/wap_goods_api.php", this::goodsApi);
		server.route(HOST, "/api/wap_feedback_api.php", this::feedbackApi);
		// the APK each version announces
		for (Map.Entry<String, JsonElement> version : versions.entrySet()) {
			java.net.URI url = java.net.URI.create(Wire.str(version.getValue().getAsJsonObject(), "url"));
			server.route(url.getHost(), url.getPath(), this::apk);
		}
	}

	/** the goods, or null */
	public Goods goods(int id) {
		synchronized (server.getState()) {
			return goods.get(id);
		}
	}

	/** puts a new goods without specs last in the shop; its id follows the highest */
	public Goods addGoods(String name, double price) {
		synchronized (server.getState()) {
			int id = 1;
			for (int existing : goods.keySet()) {
				id = Math.max(id, existing + 1);
			}
			Goods g = new Goods(id);
			g.name = name;
			g.thumb = "http://m.store.example/images/goods/" + id + ".png";
			g.image = g.thumb;
			g.desc = "";
			g.shopPrice = price;
			g.marketPrice = price;
			goods.put(id, g);
			return g;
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

	/** the feedback received, oldest first */
	public List<Feedback> feedback() {
		synchronized (server.getState()) {
			return new ArrayList<>(feedback);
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
		case "done":
			return submitOrder(req);
		default:
			return Wire.unknown(req);
		}
	}

	private Reply cartApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "add":
			return addToCart(req);
		case "list":
			return cartList(req);
		case "update":
			return updateCart(req);
		case "delete":
			return deleteFromCart(req);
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

	private Reply goodsApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "list":
			return goodsList(req);
		case "search":
			return goodsSearch(req);
		case "detail":
			return goodsDetail(req);
		case "hot_search":
			return Wire.success(hotSearch.deepCopy());
		default:
			return Wire.unknown(req);
		}
	}

	private Reply feedbackApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "add":
			return addFeedback(req);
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

	/** {"result":"success","info":[OrderEntity...]} newest first; first goods stands for the order */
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

	/** {"result":"success","info":{order_status,shipping_status,pay_status,order_sn}} */
	private Reply orderStatus(Req req) {
		Order order = order(Wire.intParam(req, "order_id", 0));
		return order == null ? Wire.failed() : Wire.success(statusJson(order));
	}

	/** {"result":"success","info":OrderDetailEntity} with its goods */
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

	/** an unconfirmed order becomes cancelled 2/0/0 */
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

	/** a refund asked for goes back to confirmed and paid, 1/0/2 */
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

	/** a paid order not yet shipped gets order status 8 (refund asked) */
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

	/**
	 * adds number (default 1) of the goods to the user's cart, one line per goods (the cart's
	 * update, delete and the order address a line by goods id): the same goods adds up. spec holds the
	 * ids of the chosen values, one per spec group, comma-separated; the line keeps their labels
	 * "label,label" (the latest choice wins). No spec (the list's add button) is allowed.
	 * 0x002 unknown user, 0x001 unknown goods, a value not of the goods or a group left out.
	 */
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
		String attr = specText(g, Wire.param(req, "spec"));
		if (attr == null) {
			return Wire.error("0x001");
		}
		CartLine line = cartLine(userId, g.id);
		if (line != null) {
			line.number += number;
			if (!attr.isEmpty()) {
				line.attr = attr;
			}
			return Wire.ok();
		}
		carts.add(new CartLine(userId, g.id, number, attr));
		return Wire.ok();
	}

	/**
	 * The labels "label,label" of the chosen value ids, in group order; "" for no spec, null when an
	 * id is not a value of the goods or a group has no chosen value
	 */
	private static String specText(Goods g, String spec) {
		if (spec.trim().isEmpty()) {
			return "";
		}
		List<String> ids = new ArrayList<>();
		for (String id : spec.split(",")) {
			ids.add(id.trim());
		}
		StringBuilder sb = new StringBuilder();
		int chosen = 0;
		for (JsonElement type : g.types) {
			String label = null;
			for (JsonElement value : type.getAsJsonObject().getAsJsonArray("values")) {
				if (ids.contains(Wire.str(value.getAsJsonObject(), "id"))) {
					label = Wire.str(value.getAsJsonObject(), "label");
					chosen++;
				}
			}
			if (label == null) {
				return null;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(label);
		}
		return chosen == ids.size() ? sb.toString() : null;
	}

	/** the user's cart line of the goods, or null */
	private CartLine cartLine(int userId, int goodsId) {
		for (CartLine line : carts) {
			if (line.userId == userId && line.goodsId == goodsId) {
				return line;
			}
		}
		return null;
	}

	/**
	 * cart list: {"result":"success","info":[{goods_id,goods_name,goods_thumb,shop_price,goods_number,goods_attr}]};
	 * goods_attr only for a line with specs (checkout brackets any goods_attr it gets)
	 */
	private Reply cartList(Req req) {
		JsonArray info = new JsonArray();
		for (CartLine line : cart(Wire.intParam(req, "user_id", 0))) {
			Goods g = goods.get(line.goodsId);
			JsonObject o = new JsonObject();
			o.addProperty("goods_id", String.valueOf(g.id));
			o.addProperty("goods_name", g.name);
			o.addProperty("goods_thumb", g.thumb);
			o.addProperty("shop_price", Wire.price(g.shopPrice));
			o.addProperty("goods_number", line.number);
			if (!line.attr.isEmpty()) {
				o.addProperty("goods_attr", line.attr);
			}
			info.add(o);
		}
		return Wire.success(info);
	}

	/** cart update: the line's number becomes number (at least 1); failed when the line is not there */
	private Reply updateCart(Req req) {
		CartLine line = cartLine(Wire.intParam(req, "user_id", 0), Wire.intParam(req, "goods_id", 0));
		int number = Wire.intParam(req, "number", 0);
		if (line == null || number < 1) {
			return Wire.failed();
		}
		line.number = number;
		return Wire.success();
	}

	/** cart delete: removes the line; failed when it is not there */
	private Reply deleteFromCart(Req req) {
		CartLine line = cartLine(Wire.intParam(req, "user_id", 0), Wire.intParam(req, "goods_id", 0));
		if (line == null) {
			return Wire.failed();
		}
		carts.remove(line);
		return Wire.success();
	}

	/**
	 * Order submit (form user_id, consignee, mobile, address, province, city, district, pay_id,
	 * best_time, bonus_id, postscript, goods = "goods_id:number,..."). Creates an unconfirmed, unpaid
	 * order at today's prices: shipping free over 199 yuan of goods, else 15; the coupon bonus_id
	 * taken off when usable (it becomes used); the Alipay discount off when pay_id is 1. The ordered
	 * goods leave the cart. {"result":"success","info":{order_id,order_sn}}, or failed with a reason.
	 */
	private Reply submitOrder(Req req) {
		UserRoutes users = server.getState().area(UserRoutes.class);
		UserRoutes.User user = users.user(Wire.intParam(req, "user_id", 0));
		if (user == null) {
			return Wire.failed("请先登录");
		}
		Map<Integer, Integer> wanted = new LinkedHashMap<>();
		for (String item : Wire.param(req, "goods").split(",")) {
			if (item.trim().isEmpty()) {
				continue;
			}
			String[] pair = item.trim().split(":");
			Goods g;
			int number;
			try {
				g = goods.get(Integer.parseInt(pair[0].trim()));
				number = pair.length > 1 ? Integer.parseInt(pair[1].trim()) : 1;
			} catch (NumberFormatException e) {
				return Wire.failed("商品不存在");
			}
			if (g == null || number < 1) {
				return Wire.failed("商品不存在");
			}
			wanted.merge(g.id, number, Integer::sum);
		}
		if (wanted.isEmpty()) {
			return Wire.failed("没有要结算的商品");
		}
		String consignee = Wire.param(req, "consignee").trim();
		String mobile = Wire.param(req, "mobile").trim();
		String text = Wire.param(req, "address").trim();
		int province = Wire.intParam(req, "province", 0);
		if (consignee.isEmpty() || mobile.isEmpty() || text.isEmpty() || province == 0) {
			return Wire.failed("收货地址不完整");
		}

		int id = 1;
		int logId = 0;
		for (Order o : orders) {
			id = Math.max(id, o.id + 1);
			try {
				logId = Math.max(logId, Integer.parseInt(o.logId));
			} catch (NumberFormatException e) {
				// a log id that is not a number does not count
			}
		}
		Order order = new Order(id, user.id);
		order.time = Wire.now();
		order.sn = new SimpleDateFormat("yyyyMMddHH").format(new Date(order.time * 1000)) + id;
		order.orderStatus = "0";
		order.shippingStatus = "0";
		order.payStatus = "0";
		boolean alipay = Wire.intParam(req, "pay_id", 0) == 1;
		order.payName = alipay ? PAY_ALIPAY : PAY_COD;
		order.shippingName = shippingName;
		order.consignee = consignee;
		order.mobile = mobile;
		order.address = users.fullAddress(province, Wire.intParam(req, "city", 0), Wire.intParam(req, "district", 0), text);
		order.invoiceNo = "";
		order.logId = String.valueOf(logId + 1);
		order.postscript = Wire.param(req, "postscript");
		order.bestTime = Wire.param(req, "best_time");
		for (Map.Entry<Integer, Integer> e : wanted.entrySet()) {
			CartLine line = cartLine(user.id, e.getKey());
			order.lines.add(new OrderLine(e.getKey(), e.getValue(), line == null ? "" : line.attr,
					goods.get(e.getKey()).shopPrice));
		}
		order.shippingFee = order.goodsAmount() > FREE_SHIPPING_OVER ? 0 : SHIPPING_FEE;
		int bonusId = Wire.intParam(req, "bonus_id", 0);
		order.bonus = bonusId == 0 ? 0 : server.getState().area(BonusRoutes.class).useCoupon(bonusId);
		order.discount = alipay ? aliSale : 0;
		orders.add(order);
		carts.removeIf(l -> l.userId == user.id && wanted.containsKey(l.goodsId));

		JsonObject info = new JsonObject();
		info.addProperty("order_id", order.id);
		info.addProperty("order_sn", order.sn);
		return Wire.success(info);
	}

	/** ItemDetailEntity in JSON, as the goods lists show it; map opens the goods */
	private static JsonObject goodsJson(Goods g) {
		JsonObject o = new JsonObject();
		o.addProperty("goods_id", String.valueOf(g.id));
		o.addProperty("goods_name", g.name);
		o.addProperty("goods_thumb", g.thumb);
		o.addProperty("goods_img", g.image);
		o.addProperty("shop_price", Wire.price(g.shopPrice));
		o.addProperty("market_price", Wire.price(g.marketPrice));
		o.addProperty("sold_count", g.soldCount);
		JsonObject map = new JsonObject();
		map.addProperty("type", "item");
		map.addProperty("value", String.valueOf(g.id));
		map.addProperty("title", g.name);
		o.add("map", map);
		return o;
	}

	private static JsonArray goodsArray(List<Goods> list) {
		JsonArray array = new JsonArray();
		for (Goods g : list) {
			array.add(goodsJson(g));
		}
		return array;
	}

	/** goods list: a page (page from 1, count a page) of all goods, in shop order */
	private Reply goodsList(Req req) {
		List<Goods> all = new ArrayList<>(goods.values());
		return Wire.success(goodsArray(Wire.page(all, Wire.intParam(req, "page", 1), Wire.intParam(req, "count", 10))));
	}

	/** goods search: a page of the goods whose name holds the keyword; type 0 (name) is the only range */
	private Reply goodsSearch(Req req) {
		List<Goods> found = Wire.intParam(req, "type", 0) == 0 ? searchGoods(Wire.param(req, "keyword"))
				: new ArrayList<Goods>();
		return Wire.success(goodsArray(Wire.page(found, Wire.intParam(req, "page", 1), Wire.intParam(req, "count", 10))));
	}

	/** goods detail: the goods with its spec groups (types) and description (goods_desc); failed when unknown */
	private Reply goodsDetail(Req req) {
		Goods g = goods.get(Wire.intParam(req, "goods_id", 0));
		if (g == null) {
			return Wire.failed();
		}
		JsonObject o = goodsJson(g);
		o.add("types", g.types.deepCopy());
		o.addProperty("goods_desc", g.desc);
		return Wire.success(o);
	}

	/** feedback: stores the text (1..200 characters) of user_id (0 when not logged in) */
	private Reply addFeedback(Req req) {
		String content = Wire.param(req, "content").trim();
		if (content.isEmpty() || content.length() > FEEDBACK_MAX) {
			return Wire.failed();
		}
		feedback.add(new Feedback(Wire.intParam(req, "user_id", 0), content, Wire.now()));
		return Wire.success();
	}

	/** what every version URL serves: 5000 stand-in bytes after a zip signature, not a real package */
	public static byte[] apkBody() {
		byte[] body = new byte[5000];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) (i * 31 + 7);
		}
		System.arraycopy(new byte[] { 'P', 'K', 3, 4 }, 0, body, 0, 4);
		return body;
	}

	/** the next APK download loses its connection after that many bytes (a network failure) */
	public void breakApkAfter(int bytes) {
		synchronized (server.getState()) {
			apkBreakAfter = bytes;
		}
	}

	/** the APK; "Range: bytes=N-" (a resumed download) gets the rest from byte N as 206 */
	private Reply apk(Req req) {
		byte[] body = apkBody();
		int breakAfter = apkBreakAfter;
		apkBreakAfter = -1;
		String range = req.header("Range");
		if (range == null || !range.startsWith("bytes=") || !range.endsWith("-")) {
			return Reply.bytes("application/vnd.android.package-archive", body).breakAfter(breakAfter);
		}
		int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
		return Reply.bytes("application/vnd.android.package-archive", java.util.Arrays.copyOfRange(body, from, body.length))
				.status(206).header("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length)
				.breakAfter(breakAfter);
	}

	/** {"result":"success","info":{version_code,version_name,desc,url}} of the package */
	private Reply checkVersion(Req req) {
		JsonElement version = versions.get(Wire.param(req, "package"));
		return version == null ? Wire.failed() : Wire.success(version.deepCopy());
	}
}
