// Part of the replacement server: stands in for the shop's user API and the forum's address API. Not the vendor's code.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users (with their passwords, points and forum level) and their delivery addresses; the region
 * table the addresses point into.
 * E14 GET SHOP wap_user_api.php?act=address&user_id= (LoginApi.getUserAddress)
 * E54 GET BBS address_api.php?act=update&user_id=&consignee=&mobile=&address=&province=&city=&district=&address_id=
 * Seed sections:
 * "users": {"users": [{"user_id", "user_name", "password", "avatar", "gender", "mobile", "credits",
 *           "level", "title"}],
 *           "addresses": [{"address_id", "user_id", "consignee", "mobile", "address", "province",
 *           "city", "district"}]}
 * "regions": {"rows": [[region_id, parent_id, region_name, region_type]]} (the app's ecs_region rows)
 */
public class UserRoutes {

	static final String SHOP_HOST = "shopapi.store.example";
	static final String BBS_HOST = "bbs.store.example";
	/** shown for anonymous posters and users without a picture */
	public static final String DEFAULT_AVATAR = "http://bbs.store.example/bbs/uc_server/images/noavatar_middle.png";

	private final StubServer server;
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final List<Address> addresses = new ArrayList<>();
	private final Map<Integer, Region> regions = new LinkedHashMap<>();

	public static class User {
		public final int id;
		public String name;
		public String password;
		public String avatar;
		/** a value of entities.Gender: male, female... */
		public String gender;
		public String mobile;
		/** points, spent on coupons (BonusRoutes) */
		public int credits;
		public int level;
		/** the forum title of the level */
		public String title;

		public User(int id, String name, String password) {
			this.id = id;
			this.name = name;
			this.password = password;
			this.avatar = DEFAULT_AVATAR;
			this.gender = "unknown";
			this.mobile = "";
			this.title = "";
		}
	}

	public static class Address {
		public final int id;
		public final int userId;
		public String consignee;
		public String mobile;
		public String address;
		/** region ids; 0 = none */
		public int province;
		public int city;
		public int district;

		Address(int id, int userId) {
			this.id = id;
			this.userId = userId;
		}
	}

	public static class Region {
		public final int id;
		public final int parentId;
		public final String name;
		/** 0 country, 1 province, 2 city, 3 district */
		public final int type;

		Region(int id, int parentId, String name, int type) {
			this.id = id;
			this.parentId = parentId;
			this.name = name;
			this.type = type;
		}
	}

	public UserRoutes(StubServer server) {
		this.server = server;
		State state = server.getState();
		JsonObject seed = state.section("users");
		if (seed.has("users")) {
			for (JsonElement e : seed.getAsJsonArray("users")) {
				JsonObject o = e.getAsJsonObject();
				User user = new User(o.get("user_id").getAsInt(), Wire.str(o, "user_name"), Wire.str(o, "password"));
				if (o.has("avatar")) {
					user.avatar = Wire.str(o, "avatar");
				}
				if (o.has("gender")) {
					user.gender = Wire.str(o, "gender");
				}
				user.mobile = Wire.str(o, "mobile");
				user.credits = Wire.num(o, "credits", 0);
				user.level = Wire.num(o, "level", 0);
				user.title = Wire.str(o, "title");
				users.put(user.id, user);
			}
		}
		if (seed.has("addresses")) {
			for (JsonElement e : seed.getAsJsonArray("addresses")) {
				JsonObject o = e.getAsJsonObject();
				Address address = new Address(o.get("address_id").getAsInt(), o.get("user_id").getAsInt());
				address.consignee = Wire.str(o, "consignee");
				address.mobile = Wire.str(o, "mobile");
				address.address = Wire.str(o, "address");
				address.province = Wire.num(o, "province", 0);
				address.city = Wire.num(o, "city", 0);
				address.district = Wire.num(o, "district", 0);
				addresses.add(address);
			}
		}
		JsonArray rows = state.section("regions").getAsJsonArray("rows");
		if (rows != null) {
			for (JsonElement e : rows) {
				JsonArray r = e.getAsJsonArray();
				Region region = new Region(r.get(0).getAsInt(), r.get(1).getAsInt(), r.get(2).getAsString(), r.get(3).getAsInt());
				regions.put(region.id, region);
			}
		}
	}

	public void register() {
		server.getState().addArea(this);
		server.route(SHOP_HOST, "/api/wap_user_api.php", this::userApi);
		server.route(BBS_HOST, "/bbs/address_api.php", this::addressApi);
	}

	/** the user, or null */
	public User user(int id) {
		synchronized (server.getState()) {
			return users.get(id);
		}
	}

	/** the user with that mobile number, or null */
	public User userByMobile(String mobile) {
		synchronized (server.getState()) {
			for (User user : users.values()) {
				if (!user.mobile.isEmpty() && user.mobile.equals(mobile)) {
					return user;
				}
			}
			return null;
		}
	}

	/** the user's addresses, oldest first */
	public List<Address> addresses(int userId) {
		synchronized (server.getState()) {
			List<Address> list = new ArrayList<>();
			for (Address address : addresses) {
				if (address.userId == userId) {
					list.add(address);
				}
			}
			return list;
		}
	}

	/** the region, or null */
	public Region region(int id) {
		synchronized (server.getState()) {
			return regions.get(id);
		}
	}

	/** "省 市 区 address" as an order shows it */
	public String fullAddress(Address address) {
		synchronized (server.getState()) {
			StringBuilder sb = new StringBuilder();
			for (int id : new int[] { address.province, address.city, address.district }) {
				Region region = regions.get(id);
				if (region != null) {
					sb.append(region.name).append(' ');
				}
			}
			return sb.append(address.address).toString();
		}
	}

	private Reply userApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "address":
			return address(req);
		default:
			return Wire.unknown(req);
		}
	}

	private Reply addressApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "update":
			return updateAddress(req);
		default:
			return Wire.unknown(req);
		}
	}

	/**
	 * E14: {"result":"success","info":[{consignee,address,mobile,address_id,province,city,district}]},
	 * region ids as numeric strings; info is empty for a user without address
	 */
	private Reply address(Req req) {
		JsonArray info = new JsonArray();
		for (Address address : addresses(Wire.intParam(req, "user_id", 0))) {
			JsonObject o = new JsonObject();
			o.addProperty("consignee", address.consignee);
			o.addProperty("address", address.address);
			o.addProperty("mobile", address.mobile);
			o.addProperty("address_id", String.valueOf(address.id));
			o.addProperty("province", String.valueOf(address.province));
			o.addProperty("city", String.valueOf(address.city));
			o.addProperty("district", String.valueOf(address.district));
			info.add(o);
		}
		return Wire.success(info);
	}

	/**
	 * E54: changes the user's address of that address_id, or adds one when the user has no such
	 * address (the app sends "" before any is loaded). {"result":"true"}, or {"result":"false"} for
	 * an unknown user, a missing name, phone or address, or region ids that are not numbers.
	 */
	private Reply updateAddress(Req req) {
		JsonObject reply = new JsonObject();
		User user = users.get(Wire.intParam(req, "user_id", 0));
		int province = Wire.intParam(req, "province", -1);
		int city = Wire.intParam(req, "city", -1);
		int district = Wire.intParam(req, "district", -1);
		String consignee = Wire.param(req, "consignee").trim();
		String mobile = Wire.param(req, "mobile").trim();
		String text = Wire.param(req, "address").trim();
		if (user == null || consignee.isEmpty() || mobile.isEmpty() || text.isEmpty() || province < 0 || city < 0
				|| district < 0) {
			reply.addProperty("result", "false");
			return Reply.json(reply);
		}
		int addressId = Wire.intParam(req, "address_id", 0);
		Address address = null;
		int nextId = 1;
		for (Address a : addresses) {
			if (a.id == addressId && a.userId == user.id) {
				address = a;
			}
			nextId = Math.max(nextId, a.id + 1);
		}
		if (address == null) {
			address = new Address(nextId, user.id);
			addresses.add(address);
		}
		address.consignee = consignee;
		address.mobile = mobile;
		address.address = text;
		address.province = province;
		address.city = city;
		address.district = district;
		reply.addProperty("result", "true");
		return Reply.json(reply);
	}
}
