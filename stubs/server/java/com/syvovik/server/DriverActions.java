// A small working replacement of the app's server for tests and the start, not the real server.
package com.syvovik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The driver's goods and routes (GoodsFragment, OrderDetailActivity, MyUtil's grab dialog, BusinessCreditActivity,
 * LineFragment, AddLineActivity, LineGoodsListActivity): getgoodslistbyline, getgoodsinfobygoodsid, createorder,
 * getcommentlist, gethabitlinelist, submithabitline, deletehabitline. Place codes are GB/T 2260; "0" means any.
 */
public class DriverActions implements ActionGroup {
	private Store store;

	@Override
	public void register(FreightServer server) {
		this.store = server.store();
		server.action("getgoodslistbyline", this::goodsList);
		server.action("getgoodsinfobygoodsid", this::goodsInfo);
		server.action("createorder", this::createOrder);
		server.action("getcommentlist", this::commentList);
		server.action("gethabitlinelist", this::lineList);
		server.action("submithabitline", this::addLine);
		server.action("deletehabitline", this::deleteLine);
	}

	/**
	 * Goods matching the start/end province, city, area and truck length (driverLen; goods with "0" suit any truck),
	 * newest first, page s_i/count, with info even on errors (the app reads info first). A later page past the end is
	 * "0" with no rows for the goods tab (it appends) and "4" for a route's list (habitlineId). A
	 * habitlineId marks that route viewed.
	 */
	private JsonObject goodsList(JsonObject req) {
		Store.User user = store.findUser(req);
		if (user == null) {
			JsonObject reply = Json.relogin();
			reply.add("info", Json.info(new JsonArray(), "0", 0));
			return reply;
		}
		String lineId = Json.str(req, "habitlineId", "0");
		List<JsonObject> rows = new ArrayList<>();
		synchronized (store) {
			for (Store.HabitLine line : store.lines) {
				if (line.habitlineId.equals(lineId) && line.userId.equals(user.userId)) {
					line.lastViewed = store.now();
				}
			}
			for (int i = store.goods.size() - 1; i >= 0; i--) {
				Store.Goods goods = store.goods.get(i);
				String len = Json.str(req, "driverLen", "0"), goodsLen = Json.str(goods.fields, "driverLen", "0");
				if (matches(goods, Json.str(req, "startProvince", "0"), Json.str(req, "startCity", "0"),
						Json.str(req, "startArea", "0"), Json.str(req, "endProvince", "0"),
						Json.str(req, "endCity", "0"), Json.str(req, "endArea", "0"))
						&& (len.equals("0") || goodsLen.equals("0") || len.equals(goodsLen))) {
					rows.add(item(goods));
				}
			}
		}
		return Json.page(rows, req, "暂无货源", lineId.equals("0") ? null : "没有更多货源了");
	}

	/** One goods' detail at the top level, with its three labels (none yet: values "0"). */
	private JsonObject goodsInfo(JsonObject req) {
		store.auth(req);
		synchronized (store) {
			Store.Goods goods = store.goodsById(Json.str(req, "goodsId"));
			if (goods == null) {
				return Json.reply("2", "货源不存在");
			}
			JsonObject reply = item(goods);
			reply.addProperty("code", "0");
			reply.addProperty("errorCode", "");
			JsonArray keys = new JsonArray(), values = new JsonArray();
			for (int i = 0; i < 3; i++) {
				keys.add("");
				values.add("0");
			}
			reply.add("labelKey", keys);
			reply.add("labelValue", values);
			return reply;
		}
	}

	/** A certified driver grabs goods that are neither taken nor their own: an order, and the goods show taken. */
	private JsonObject createOrder(JsonObject req) {
		Store.User user = store.auth(req);
		synchronized (store) {
			Store.Goods goods = store.goodsById(Json.str(req, "goodsId"));
			if (goods == null) {
				return Json.reply("2", "货源不存在");
			} else if (goods.goodsUserId.equals(user.userId)) {
				return Json.reply("2", "不能抢自己发布的货源");
			} else if ("1".equals(goods.orderState)) {
				return Json.reply("2", "该货源已被抢");
			} else if (!"2".equals(user.statusCode)) {
				return Json.reply("2", "您还没有通过认证");
			}
			store.orders.add(new Store.Order(store.nextId(), goods.goodsId, user.userId, goods.goodsUserId, store.now()));
			goods.orderState = "1";
		}
		return Json.reply("0", "抢单成功");
	}

	/** Comments on the user userId, newest first, with their average stars as top-level start ("0" when none). */
	private JsonObject commentList(JsonObject req) {
		store.auth(req);
		String subject = Json.str(req, "userId");
		JsonArray items = new JsonArray();
		float stars = 0;
		synchronized (store) {
			for (int i = store.comments.size() - 1; i >= 0; i--) {
				Store.Comment comment = store.comments.get(i);
				if (comment.subjectUserId.equals(subject)) {
					JsonObject item = new JsonObject();
					item.addProperty("commentLoginName", comment.commentLoginName);
					item.addProperty("content", comment.content);
					item.addProperty("submitTime", comment.submitTime);
					items.add(item);
					stars += Float.parseFloat(comment.commentStar);
				}
			}
		}
		JsonObject reply = Json.ok();
		reply.addProperty("start", items.size() == 0 ? "0" : String.valueOf(stars / items.size()));
		reply.add("infolist", items);
		return reply;
	}

	/** The user's routes, each with goodsUpdatedNumber = its goods published since it was added or last viewed. */
	private JsonObject lineList(JsonObject req) {
		Store.User user = store.auth(req);
		JsonArray items = new JsonArray();
		synchronized (store) {
			for (Store.HabitLine line : store.lines) {
				if (line.userId.equals(user.userId)) {
					int updated = 0;
					for (Store.Goods goods : store.goods) {
						if (goods.submitTime > line.lastViewed && matches(goods, line.startProvince, line.startCity,
								line.startArea, line.endProvince, line.endCity, line.endArea)) {
							updated++;
						}
					}
					JsonObject item = new JsonObject();
					item.addProperty("habitlineId", line.habitlineId);
					item.addProperty("startProvince", line.startProvince);
					item.addProperty("startCity", line.startCity);
					item.addProperty("startArea", line.startArea);
					item.addProperty("endProvince", line.endProvince);
					item.addProperty("endCity", line.endCity);
					item.addProperty("endArea", line.endArea);
					item.addProperty("goodsUpdatedNumber", String.valueOf(updated));
					items.add(item);
				}
			}
		}
		JsonObject reply = items.size() == 0 ? Json.reply("4", "暂无常跑线路") : Json.ok();
		reply.add("info", Json.info(items, "0", items.size()));
		return reply;
	}

	/** infolist: one route per element; each side needs a place, and a user has a route once. */
	private JsonObject addLine(JsonObject req) {
		Store.User user = store.auth(req);
		JsonElement list = req.get("infolist");
		if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
			return Json.reply("2", "请选择出发地和目的地");
		}
		synchronized (store) {
			for (JsonElement element : list.getAsJsonArray()) {
				JsonObject r = element.getAsJsonObject();
				String[] c = { Json.str(r, "startProvince", "0"), Json.str(r, "startCity", "0"),
						Json.str(r, "startArea", "0"), Json.str(r, "endProvince", "0"), Json.str(r, "endCity", "0"),
						Json.str(r, "endArea", "0") };
				if ((c[0] + c[1] + c[2]).equals("000") || (c[3] + c[4] + c[5]).equals("000")) {
					return Json.reply("2", "请选择出发地和目的地");
				}
				for (Store.HabitLine line : store.lines) {
					if (line.userId.equals(user.userId) && String.join(",", line.startProvince, line.startCity,
							line.startArea, line.endProvince, line.endCity, line.endArea).equals(String.join(",", c))) {
						return Json.reply("2", "该线路已添加");
					}
				}
				Store.HabitLine line = new Store.HabitLine(store.nextId(), user.userId, c[0], c[1], c[2], c[3], c[4], c[5]);
				line.lastViewed = store.now();
				store.lines.add(line);
			}
		}
		return Json.reply("0", "添加成功");
	}

	private JsonObject deleteLine(JsonObject req) {
		Store.User user = store.auth(req);
		synchronized (store) {
			for (Iterator<Store.HabitLine> it = store.lines.iterator(); it.hasNext();) {
				Store.HabitLine line = it.next();
				if (line.habitlineId.equals(Json.str(req, "habitlineId")) && line.userId.equals(user.userId)) {
					it.remove();
					return Json.reply("0", "删除成功");
				}
			}
		}
		return Json.reply("2", "线路不存在");
	}

	// ---------------------------------------------------------------- helpers (called holding the store's lock)

	private static boolean matches(Store.Goods goods, String sp, String sc, String sa, String ep, String ec, String ea) {
		return side(goods, "start", sp, sc, sa) && side(goods, "end", ep, ec, ea);
	}

	/** The area when one is asked, else the city, else the province; a goods' city or province is its codes' prefix. */
	private static boolean side(Store.Goods goods, String side, String province, String city, String area) {
		String goodsArea = Json.str(goods.fields, side + "Area", "0");
		String code = goodsArea.equals("0") ? Json.str(goods.fields, side + "City", "0") : goodsArea;
		if (!area.equals("0")) {
			return area.equals(goodsArea);
		} else if (!city.equals("0")) {
			return code.length() == 6 && city.length() == 6 && code.regionMatches(0, city, 0, 4);
		}
		return province.equals("0") || code.length() == 6 && province.length() == 6 && code.regionMatches(0, province, 0, 2);
	}

	/** A goods as the lists and the detail read it: its published fields plus id, owner, state and the owner's states. */
	private JsonObject item(Store.Goods goods) {
		JsonObject item = goods.fields.deepCopy();
		for (String key : new String[] { "startCity", "startArea", "endCity", "endArea", "driverLen", "goodsPrice" }) {
			item.addProperty(key, Json.str(item, key, "0"));
		}
		Store.User owner = store.userById(goods.goodsUserId);
		item.addProperty("goodsId", goods.goodsId);
		item.addProperty("goodsUserId", goods.goodsUserId);
		item.addProperty("submitTime", Json.str(item, "submitTime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(goods.submitTime))));
		item.addProperty("orderState", goods.orderState);
		item.addProperty("roleId", "6");
		item.addProperty("verified", owner.verified);
		item.addProperty("coStatusCode", owner.coStatusCode);
		item.addProperty("peStatusCode", owner.peStatusCode);
		item.addProperty("phone", Json.str(item, "phone", owner.loginName));
		item.addProperty("name", Json.str(item, "name", owner.name));
		return item;
	}
}
