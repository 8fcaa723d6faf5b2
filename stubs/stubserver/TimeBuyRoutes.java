// Part of the replacement server: stands in for the time-buy (限时抢购) API. Not the vendor's code.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Time-buy offers on shop goods (TB = http://shopapi.shop.example/api/, TimeBuyApi).
 * POST wap_limit_buy.php?act=info: the home page block, {"result":"success","info":{...}}
 * POST wap_limit_buy.php?act=list: {"result":"success","info":[TimeBuyItemDetailEntity...]}
 * Offer times are set when the server starts, relative to that moment, so there is always one
 * offer not started, one running and one ended (as seeded).
 * Seed section "timebuy":
 * "goods": [{"goods_id" (a ShopRoutes goods: name and market price), "goods_thumb" (path relative to
 *           http://m.shop.example/), "promote_price", "start_offset", "end_offset" (seconds from start)}]
 * "block": {"bbs_url", "bbs_name", "bbs_img", "bbs_info", "new_url", "new_name", "new_info", "new_img"}
 * (the forum and new-goods links beside the offer on the home page)
 */
public class TimeBuyRoutes {

	static final String HOST = "shopapi.shop.example";
	/** the status texts the app's time-buy list tests */
	static final String RUNNING = "开始";
	static final String NOT_STARTED = "本商品抢购即将开始";
	static final String ENDED = "本商品抢购已结束";

	private final StubServer server;
	private final List<Offer> offers = new ArrayList<>();
	private final JsonObject block;

	public static class Offer {
		public final int goodsId;
		public final String thumb;
		public double promotePrice;
		/** unix seconds */
		public long start;
		public long end;

		Offer(int goodsId, String thumb) {
			this.goodsId = goodsId;
			this.thumb = thumb;
		}
	}

	public TimeBuyRoutes(StubServer server) {
		this.server = server;
		JsonObject seed = server.getState().section("timebuy");
		long now = Wire.now();
		if (seed.has("goods")) {
			for (JsonElement e : seed.getAsJsonArray("goods")) {
				JsonObject o = e.getAsJsonObject();
				Offer offer = new Offer(o.get("goods_id").getAsInt(), Wire.str(o, "goods_thumb"));
				offer.promotePrice = o.get("promote_price").getAsDouble();
				offer.start = now + o.get("start_offset").getAsLong();
				offer.end = now + o.get("end_offset").getAsLong();
				offers.add(offer);
			}
		}
		block = seed.has("block") ? seed.getAsJsonObject("block") : new JsonObject();
	}

	public void register() {
		server.getState().addArea(this);
		server.route(HOST, "/api/wap_limit_buy.php", this::limitBuyApi);
	}

	/** the offers, in seed order */
	public List<Offer> offers() {
		synchronized (server.getState()) {
			return new ArrayList<>(offers);
		}
	}

	/** moves the goods' offer to start..end (unix seconds) */
	public void setTimes(int goodsId, long start, long end) {
		synchronized (server.getState()) {
			for (Offer offer : offers) {
				if (offer.goodsId == goodsId) {
					offer.start = start;
					offer.end = end;
				}
			}
		}
	}

	private Reply limitBuyApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "info":
			return info();
		case "list":
			return list();
		default:
			return Wire.unknown(req);
		}
	}

	private static String status(Offer offer, long now) {
		if (now < offer.start) {
			return NOT_STARTED;
		}
		return now < offer.end ? RUNNING : ENDED;
	}

	/** seconds to the end of a running offer, 0 for one not started or ended (the list counts down only running ones) */
	private static long countdown(Offer offer, long now) {
		return now >= offer.start && now < offer.end ? offer.end - now : 0;
	}

	/**
	 * the running offer (else the next to start, else the last one) with the links of the
	 * block; an object without arrays. {"result":"failed"} when there is no offer.
	 */
	private Reply info() {
		long now = Wire.now();
		Offer shown = null;
		for (Offer offer : offers) {
			if (status(offer, now).equals(RUNNING)) {
				shown = offer;
				break;
			}
		}
		for (Offer offer : offers) {
			if (shown == null && status(offer, now).equals(NOT_STARTED)) {
				shown = offer;
			}
		}
		if (shown == null && !offers.isEmpty()) {
			shown = offers.get(offers.size() - 1);
		}
		if (shown == null) {
			return Wire.failed();
		}
		JsonObject o = block.deepCopy();
		o.addProperty("goods_thumb", shown.thumb);
		o.addProperty("promote_start_date", shown.start);
		o.addProperty("promote_end_date", shown.end);
		o.addProperty("time", now);
		o.addProperty("start", shown.start);
		o.addProperty("end", shown.end);
		o.addProperty("countdown", countdown(shown, now));
		o.addProperty("status", status(shown, now));
		return Wire.success(o);
	}

	/** every offer with the server time and its status */
	private Reply list() {
		long now = Wire.now();
		ShopRoutes shop = server.getState().area(ShopRoutes.class);
		JsonArray info = new JsonArray();
		for (Offer offer : offers) {
			ShopRoutes.Goods goods = shop.goods(offer.goodsId);
			Calendar day = Calendar.getInstance();
			day.setTimeInMillis(offer.start * 1000);
			JsonObject o = new JsonObject();
			o.addProperty("goods_id", offer.goodsId);
			o.addProperty("goods_name", goods.name);
			o.addProperty("goods_thumb", offer.thumb);
			o.addProperty("promote_price", offer.promotePrice);
			o.addProperty("market_price", Wire.price(goods.marketPrice));
			o.addProperty("promote_start_date", offer.start);
			o.addProperty("promote_end_date", offer.end);
			o.addProperty("time", now);
			o.addProperty("countdown", countdown(offer, now));
			o.addProperty("status", status(offer, now));
			o.addProperty("mon", String.valueOf(day.get(Calendar.MONTH) + 1));
			o.addProperty("day", String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			info.add(o);
		}
		return Wire.success(info);
	}
}
