// A small working replacement of the app's server for tests and the start, not the real server.
package com.syvovik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The cargo owner's jobs: trucks on a route (CarSourceFragment), the owner's published goods (ShipmentsFragment) and
 * publishing goods (ShipmentActivity). Goods go into {@link Store#goods} under GoodsInfoEntity's names, where the driver
 * side finds them.
 */
public class OwnerActions implements ActionGroup {
	private static final String[] PLACE_KEYS = { "startProvince", "startCity", "startArea", "endProvince", "endCity",
			"endArea" };
	private static final String[] GOODS_KEYS = { "goodsName", "goodsWeight", "goodsVolume", "remarks", "name" };
	private Store store;

	@Override
	public void register(FreightServer server) {
		this.store = server.store();
		server.action("getdriverlistbyline", this::driverList);
		server.action("gettempletelist", this::templeteList);
		server.action("gettempletebygoodsid", this::templete);
		server.action("submitgoodsnews", this::sendGoods);
	}

	/**
	 * G13 filters ("0" = any; driverLen "0" = any length): one row per driver route whose start and end overlap the
	 * filter's places, newest first, with the driver's truck and contact. The app reads info before code: always sent.
	 */
	private JsonObject driverList(JsonObject req) {
		if (store.findUser(req) == null) {
			JsonObject reply = Json.relogin();
			reply.add("info", Json.info(new JsonArray(), "0", 0));
			return reply;
		}
		String start = place(req, "start");
		String end = place(req, "end");
		String driverLen = Json.str(req, "driverLen", "0");
		List<JsonObject> rows = new ArrayList<>();
		synchronized (store) {
			for (int i = store.lines.size() - 1; i >= 0; i--) {
				Store.HabitLine line = store.lines.get(i);
				Store.User driver = store.userById(line.userId);
				if (overlap(start, place(line.startProvince, line.startCity, line.startArea))
						&& overlap(end, place(line.endProvince, line.endCity, line.endArea))
						&& ("0".equals(driverLen) || driverLen.equals(driver.driverLen))) {
					JsonObject row = new JsonObject();
					row.addProperty("startCity", line.startCity);
					row.addProperty("startArea", line.startArea);
					row.addProperty("endCity", line.endCity);
					row.addProperty("endArea", line.endArea);
					row.addProperty("verified", driver.verified);
					row.addProperty("driverType", driver.driverType);
					row.addProperty("driverLen", driver.driverLen);
					row.addProperty("name", driver.name);
					row.addProperty("loginName", driver.loginName);
					row.addProperty("goodsId", line.habitlineId);
					row.addProperty("goodsUserId", driver.userId);
					rows.add(row);
				}
			}
		}
		return Json.page(rows, req, "暂无车源", null);
	}

	/** G5p: the caller's published goods, newest date first, each with its date "yyyy-MM-dd"; an empty page is "4". */
	private JsonObject templeteList(JsonObject req) {
		Store.User user = store.auth(req);
		List<JsonObject> rows = new ArrayList<>();
		synchronized (store) {
			for (int i = store.goods.size() - 1; i >= 0; i--) {
				Store.Goods goods = store.goods.get(i);
				if (goods.goodsUserId.equals(user.userId)) {
					rows.add(item(goods));
				}
			}
		}
		rows.sort(Comparator.comparing((JsonObject row) -> Json.str(row, "date")).reversed());
		return Json.page(rows, req, "暂无货单", "暂无货单");
	}

	/** {"token","loginName","goodsId"}: one of the caller's goods, its fields at the top level. */
	private JsonObject templete(JsonObject req) {
		Store.User user = store.auth(req);
		synchronized (store) {
			Store.Goods goods = store.goodsById(Json.str(req, "goodsId"));
			if (goods == null || !goods.goodsUserId.equals(user.userId)) {
				return Json.reply("4", "货单不存在");
			}
			JsonObject reply = item(goods);
			reply.addProperty("code", "0");
			reply.addProperty("errorCode", "");
			return reply;
		}
	}

	/**
	 * GoodsInfoEntity fields: places, goodsName, goodsWeight, goodsVolume, driverLen ("0" any), goodsPrice ("0"
	 * negotiable), submitTime (the loading time; now when empty), name, phone (the caller's phone when empty), remarks.
	 * Stores new goods, not yet rated (three empty labels with count "0").
	 */
	private JsonObject sendGoods(JsonObject req) {
		Store.User user = store.auth(req);
		if ("0".equals(Json.str(req, "startCity", "0")) || "0".equals(Json.str(req, "endCity", "0"))) {
			return Json.reply("2", "请选择出发地和目的地");
		}
		if (Json.str(req, "goodsName").isEmpty()) {
			return Json.reply("2", "请输入货物名称");
		}
		JsonObject fields = new JsonObject();
		for (String key : PLACE_KEYS) {
			fields.addProperty(key, Json.str(req, key, "0"));
		}
		for (String key : GOODS_KEYS) {
			fields.addProperty(key, Json.str(req, key));
		}
		fields.addProperty("driverLen", Json.str(req, "driverLen", "0"));
		fields.addProperty("goodsPrice", Json.str(req, "goodsPrice", "0"));
		fields.addProperty("templeteName", Json.str(req, "goodsName"));
		fields.addProperty("roleId", "6");
		Date now = new Date(store.now());
		fields.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(now));
		fields.addProperty("submitTime",
				Json.str(req, "submitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now)));
		fields.addProperty("phone", Json.str(req, "phone", user.loginName));
		JsonArray labelKey = new JsonArray();
		JsonArray labelValue = new JsonArray();
		for (int i = 0; i < 3; i++) {
			labelKey.add("");
			labelValue.add("0");
		}
		fields.add("labelKey", labelKey);
		fields.add("labelValue", labelValue);
		Store.Goods goods;
		synchronized (store) {
			goods = new Store.Goods(store.nextId(), user.userId, now.getTime(), fields);
			store.goods.add(goods);
		}
		JsonObject reply = Json.reply("0", "发布成功");
		reply.addProperty("goodsId", goods.goodsId);
		return reply;
	}

	private static JsonObject item(Store.Goods goods) {
		JsonObject row = goods.fields.deepCopy();
		row.addProperty("goodsId", goods.goodsId);
		row.addProperty("goodsUserId", goods.goodsUserId);
		row.addProperty("orderState", goods.orderState);
		if (!row.has("date")) {
			row.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(goods.submitTime)));
		}
		return row;
	}

	private static String place(JsonObject req, String side) {
		return place(Json.str(req, side + "Province", "0"), Json.str(req, side + "City", "0"),
				Json.str(req, side + "Area", "0"));
	}

	/** The narrowest code set as a prefix (430000 → 43, 430100 → 4301, 430102 → 430102); "" = anywhere. */
	private static String place(String province, String city, String area) {
		String code = !"0".equals(area) ? area : !"0".equals(city) ? city : province;
		return "0".equals(code) ? "" : code.replaceAll("(00)+$", "");
	}

	/** Two places overlap when one lies within the other. */
	private static boolean overlap(String a, String b) {
		return a.startsWith(b) || b.startsWith(a);
	}
}
