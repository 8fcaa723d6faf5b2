// Part of the replacement server: stands in for the shop's red-packet API and the forum's coupon/points API. Not the vendor's code.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Coupons (red packets), the points they are exchanged for and the phone numbers that claimed one.
 * POST SHOP wap_bonus_api.php?act=get&mobile= (claim a red packet by phone)
 * POST SHOP wap_bonus_api.php?act=verif&mobile=<coupon code>
 * SHOP wap_bonus_api.php?act=get&user_id= (the user's usable coupons, BonusApi.parseUserBonus; checkout
 * offers them, and an order uses one through useCoupon)
 * BBS bonus_api.php?act=my&user_id=, act=exchange_list&user_id=, act=exchange&user_id=&money=
 * Error codes of the shop side (BonusApi.bonusMap): 0x043 already claimed, 0x044 bad phone,
 * 0x045 used, 0x046 expired, 0x047 no such coupon.
 * Seed section "bonus":
 * "claim_money": yuan of a claimed red packet; "claimed_mobiles": [phone...]
 * "coupons": [{"bonus_id", "bonus_sn", "money", "bonus_name", "user_id" (0 = nobody's), "use_end_date"
 *             (unix s), "used", "credits" (points paid for it, 0 if none)}]
 * "exchange": [{"credits", "money"}] what points buy
 */
public class BonusRoutes {

	static final String SHOP_HOST = "shopapi.store.example";
	static final String BBS_HOST = "bbs.store.example";
	/** how long a new coupon lasts */
	static final long VALID_SECONDS = 30L * 24 * 3600;

	private final StubServer server;
	private final List<Coupon> coupons = new ArrayList<>();
	private final Set<String> claimedMobiles = new LinkedHashSet<>();
	/** what points buy: {credits, money} */
	private final List<int[]> exchange = new ArrayList<>();
	private final int claimMoney;

	public static class Coupon {
		public final int id;
		public final String sn;
		public final int money;
		public final String name;
		/** 0 = not given to anybody */
		public int userId;
		/** unix seconds */
		public long useEndDate;
		public boolean used;
		/** points paid for it */
		public int credits;

		Coupon(int id, String sn, int money, String name) {
			this.id = id;
			this.sn = sn;
			this.money = money;
			this.name = name;
		}
	}

	public BonusRoutes(StubServer server) {
		this.server = server;
		JsonObject seed = server.getState().section("bonus");
		claimMoney = Wire.num(seed, "claim_money", 0);
		if (seed.has("claimed_mobiles")) {
			for (JsonElement e : seed.getAsJsonArray("claimed_mobiles")) {
				claimedMobiles.add(e.getAsString());
			}
		}
		if (seed.has("coupons")) {
			for (JsonElement e : seed.getAsJsonArray("coupons")) {
				JsonObject o = e.getAsJsonObject();
				Coupon c = new Coupon(o.get("bonus_id").getAsInt(), Wire.str(o, "bonus_sn"), o.get("money").getAsInt(),
						Wire.str(o, "bonus_name"));
				c.userId = Wire.num(o, "user_id", 0);
				c.useEndDate = o.get("use_end_date").getAsLong();
				c.used = o.has("used") && o.get("used").getAsBoolean();
				c.credits = Wire.num(o, "credits", 0);
				coupons.add(c);
			}
		}
		if (seed.has("exchange")) {
			for (JsonElement e : seed.getAsJsonArray("exchange")) {
				JsonObject o = e.getAsJsonObject();
				exchange.add(new int[] { o.get("credits").getAsInt(), o.get("money").getAsInt() });
			}
		}
	}

	public void register() {
		server.getState().addArea(this);
		server.route(SHOP_HOST, "/api/wap_bonus_api.php", this::shopBonusApi);
		server.route(BBS_HOST, "/bbs/bonus_api.php", this::bbsBonusApi);
	}

	/** the user's coupons, used ones too, oldest first */
	public List<Coupon> coupons(int userId) {
		synchronized (server.getState()) {
			List<Coupon> list = new ArrayList<>();
			for (Coupon c : coupons) {
				if (c.userId == userId) {
					list.add(c);
				}
			}
			return list;
		}
	}

	/** the coupon with that code, or null */
	public Coupon coupon(String sn) {
		synchronized (server.getState()) {
			for (Coupon c : coupons) {
				if (c.sn.equals(sn)) {
					return c;
				}
			}
			return null;
		}
	}

	/**
	 * Uses the coupon of that id for an order (act=get lists it by id, act=verif finds it by code) and returns its
	 * money; 0 when there is no such coupon or it is used or expired.
	 */
	public int useCoupon(int bonusId) {
		synchronized (server.getState()) {
			for (Coupon c : coupons) {
				if (c.id == bonusId && !c.used && c.useEndDate >= Wire.now()) {
					c.used = true;
					return c.money;
				}
			}
			return 0;
		}
	}

	public boolean hasClaimed(String mobile) {
		synchronized (server.getState()) {
			return claimedMobiles.contains(mobile);
		}
	}

	private Reply shopBonusApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "get":
			// the same act claims by phone (mobile=) and lists a user's coupons (user_id=)
			return req.param("mobile") != null ? claim(req) : userBonus(req);
		case "verif":
			return verify(req);
		default:
			return Wire.unknown(req);
		}
	}

	private Reply bbsBonusApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "my":
			return myBonus(req);
		case "exchange_list":
			return exchangeList();
		case "exchange":
			return exchange(req);
		default:
			return Wire.unknown(req);
		}
	}

	private Coupon newCoupon(int money, String name, int userId) {
		int id = 1;
		for (Coupon c : coupons) {
			id = Math.max(id, c.id + 1);
		}
		Coupon c = new Coupon(id, "XF" + (100000 + id), money, name);
		c.userId = userId;
		c.useEndDate = Wire.now() + VALID_SECONDS;
		coupons.add(c);
		return c;
	}

	/**
	 * one red packet per phone number; it goes to the user with that number, if any.
	 * {"error_code":"0x000","rtn_info":{"money":N}}, 0x044 not a mobile number, 0x043 claimed before.
	 */
	private Reply claim(Req req) {
		String mobile = req.param("mobile").trim();
		if (!mobile.matches("1\\d{10}")) {
			return Wire.error("0x044");
		}
		if (claimedMobiles.contains(mobile)) {
			return Wire.error("0x043");
		}
		claimedMobiles.add(mobile);
		UserRoutes.User user = server.getState().area(UserRoutes.class).userByMobile(mobile);
		newCoupon(claimMoney, claimMoney + "元红包", user == null ? 0 : user.id);
		JsonObject money = new JsonObject();
		money.addProperty("money", claimMoney);
		return Wire.rtn(money);
	}

	private static JsonObject bonusJson(Coupon c) {
		JsonObject o = new JsonObject();
		o.addProperty("bonus_id", c.id);
		o.addProperty("money", c.money);
		o.addProperty("bonus_name", c.name);
		return o;
	}

	/** the coupon of that code {bonus_id,money,bonus_name}; 0x047 unknown, 0x045 used, 0x046 expired */
	private Reply verify(Req req) {
		Coupon c = coupon(Wire.param(req, "mobile").trim());
		if (c == null) {
			return Wire.error("0x047");
		}
		if (c.used) {
			return Wire.error("0x045");
		}
		if (c.useEndDate < Wire.now()) {
			return Wire.error("0x046");
		}
		return Wire.rtn(bonusJson(c));
	}

	/** the user's coupons that can still be used, [{bonus_id,money,bonus_name}] */
	private Reply userBonus(Req req) {
		JsonArray list = new JsonArray();
		for (Coupon c : coupons(Wire.intParam(req, "user_id", 0))) {
			if (!c.used && c.useEndDate >= Wire.now()) {
				list.add(bonusJson(c));
			}
		}
		return Wire.rtn(list);
	}

	/** the user's unused coupons, expired ones too: [{money,bonus_sn,use_end_date,credits}] */
	private Reply myBonus(Req req) {
		JsonArray list = new JsonArray();
		int userId = Wire.intParam(req, "user_id", 0);
		if (userId != 0) {
			for (Coupon c : coupons(userId)) {
				if (!c.used) {
					JsonObject o = new JsonObject();
					o.addProperty("money", String.valueOf(c.money));
					o.addProperty("bonus_sn", c.sn);
					o.addProperty("use_end_date", String.valueOf(c.useEndDate));
					o.addProperty("credits", String.valueOf(c.credits));
					list.add(o);
				}
			}
		}
		return Wire.rtn(list);
	}

	/** [{"credits":"100","money":"10"}] */
	private Reply exchangeList() {
		JsonArray list = new JsonArray();
		for (int[] e : exchange) {
			JsonObject o = new JsonObject();
			o.addProperty("credits", String.valueOf(e[0]));
			o.addProperty("money", String.valueOf(e[1]));
			list.add(o);
		}
		return Wire.rtn(list);
	}

	/**
	 * buys the coupon of that money with the user's points. OK, or an error whose info the app
	 * shows: 0x049 积分不足, 0x047 no coupon of that money, 0x002 not logged in.
	 */
	private Reply exchange(Req req) {
		UserRoutes.User user = server.getState().area(UserRoutes.class).user(Wire.intParam(req, "user_id", 0));
		if (user == null) {
			return Wire.error("0x002", "请先登录");
		}
		int money = Wire.intParam(req, "money", -1);
		for (int[] e : exchange) {
			if (e[1] == money) {
				if (user.credits < e[0]) {
					return Wire.error("0x049", "积分不足");
				}
				user.credits -= e[0];
				newCoupon(money, money + "元优惠券", user.id).credits = e[0];
				return Wire.ok();
			}
		}
		return Wire.error("0x047", "没有这种优惠券");
	}
}
