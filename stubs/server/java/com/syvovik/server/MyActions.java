// A small working replacement of the app's server for tests and the start, not the real server.
package com.syvovik.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The 我的 tab: getorderlist, submitcomment (MyOrderActivity, CommentActivity), getusermoneyinfo, getuserbankinfo,
 * submituserbankinfo (wallet, bills, bank card) and getactivity (the operator's promotions, data file activities.tsv).
 */
public class MyActions implements ActionGroup {
	private static final String[] ORDER_KEYS = { "startProvince", "startCity", "startArea", "endProvince", "endCity",
			"endArea", "goodsName", "goodsWeight", "goodsVolume" };

	/** One bank card a user: userId -> {bank, card, name}. */
	static class Cards {
		final Map<String, String[]> byUser = new HashMap<>();
	}

	private FreightServer server;
	private Store store;

	@Override
	public void register(FreightServer server) {
		this.server = server;
		this.store = server.store();
		server.action("getorderlist", this::getOrderList);
		server.action("submitcomment", this::submitComment);
		server.action("getusermoneyinfo", this::getMoneyInfo);
		server.action("getuserbankinfo", this::getBank);
		server.action("submituserbankinfo", this::submitBank);
		server.action("getactivity", this::getActivity);
	}

	/**
	 * G5p: the caller's orders as driver, newest first, with the goods' route and the shipper (name, phone) as the
	 * other party.
	 */
	private JsonObject getOrderList(JsonObject req) {
		Store.User user = store.auth(req);
		List<JsonObject> items = new ArrayList<>();
		synchronized (store) {
			for (int i = store.orders.size() - 1; i >= 0; i--) {
				Store.Order order = store.orders.get(i);
				if (!order.driverUserId.equals(user.userId)) {
					continue;
				}
				Store.Goods goods = store.goodsById(order.goodsId);
				JsonObject fields = goods == null ? new JsonObject() : goods.fields;
				String ownerPhone = store.userById(order.goodsUserId).loginName;
				JsonObject item = new JsonObject();
				for (String key : ORDER_KEYS) {
					item.addProperty(key, Json.str(fields, key, key.endsWith("Area") ? "0" : ""));
				}
				item.addProperty("orderId", order.orderId);
				item.addProperty("goodsId", order.goodsId);
				item.addProperty("goodsUserId", order.goodsUserId);
				item.addProperty("name", Json.str(fields, "name", ownerPhone));
				item.addProperty("phone", Json.str(fields, "phone", ownerPhone));
				item.addProperty("orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(order.orderTime)));
				item.addProperty("dealStatus", order.dealStatus);
				item.addProperty("orderStatus", order.orderStatus);
				item.addProperty("commentedOn", order.commentedOn);
				items.add(item);
			}
		}
		return Json.page(items, req, null, "没有更多运单了");
	}

	/** CommentEntity: once a finished (1/3) order of the caller, on its shipper; sets commentedOn. */
	private JsonObject submitComment(JsonObject req) {
		Store.User user = store.auth(req);
		String star = Json.str(req, "commentStar");
		String content = Json.str(req, "content");
		synchronized (store) {
			Store.Order order = null;
			for (Store.Order o : store.orders) {
				if (o.orderId.equals(Json.str(req, "orderId")) && o.driverUserId.equals(user.userId)) {
					order = o;
				}
			}
			if (order == null) {
				return Json.reply("2", "订单不存在");
			} else if (!"1".equals(order.dealStatus) || !"3".equals(order.orderStatus)) {
				return Json.reply("2", "交易完成后才能评价");
			} else if ("1".equals(order.commentedOn)) {
				return Json.reply("2", "该订单已评价");
			} else if (star.isEmpty() || content.isEmpty()) {
				return Json.reply("2", "请填写星级和评价内容");
			}
			store.comments.add(new Store.Comment(order.goodsUserId, user.loginName, star, content,
					Json.str(req, "submitTime"), order.orderId));
			order.commentedOn = "1";
		}
		return Json.reply("0", "评价成功");
	}

	/** WalletEntity (s_i, count): the balance in yuan as info.total and a page of the bills. */
	private JsonObject getMoneyInfo(JsonObject req) {
		Store.User user = store.auth(req);
		List<JsonObject> items = new ArrayList<>();
		String total;
		synchronized (store) {
			for (Store.Bill bill : user.bills) {
				JsonObject item = new JsonObject();
				item.addProperty("describe", bill.describe);
				item.addProperty("dealTime", bill.dealTime);
				item.addProperty("money", bill.money);
				items.add(item);
			}
			total = String.format("%d.%02d", user.balanceFen / 100, user.balanceFen % 100);
		}
		JsonObject reply = Json.page(items, req, null, "没有更多账单了");
		reply.getAsJsonObject("info").addProperty("total", total);
		return reply;
	}

	/** G3: the caller's card (bank code "1".."28", card, name), or "4" when there is none. */
	private JsonObject getBank(JsonObject req) {
		Store.User user = store.auth(req);
		String[] card;
		synchronized (store) {
			card = store.part(Cards.class, Cards::new).byUser.get(user.userId);
		}
		if (card == null) {
			return Json.reply("4", "您还没有添加银行卡");
		}
		JsonObject reply = Json.ok();
		reply.addProperty("bank", card[0]);
		reply.addProperty("card", card[1]);
		reply.addProperty("name", card[2]);
		return reply;
	}

	/** WalletEntity (bank, card, name): adds or replaces the caller's one card. */
	private JsonObject submitBank(JsonObject req) {
		Store.User user = store.auth(req);
		String bank = Json.str(req, "bank");
		String card = Json.str(req, "card");
		String name = Json.str(req, "name");
		if (name.isEmpty()) {
			return Json.reply("2", "请输入持卡人姓名");
		} else if (!card.matches("\\d{12,19}")) {
			return Json.reply("2", "银行卡号应为12到19位数字");
		} else if (!bank.matches("[1-9]|1\\d|2[0-8]")) {
			return Json.reply("2", "请选择开户银行");
		}
		synchronized (store) {
			store.part(Cards.class, Cards::new).byUser.put(user.userId, new String[] { bank, card, name });
		}
		return Json.reply("0", "银行卡已保存");
	}

	/** G5p: the operator's promotions (data file activities.tsv, newest first). */
	private JsonObject getActivity(JsonObject req) {
		store.auth(req);
		List<JsonObject> items = new ArrayList<>();
		for (String line : DataFiles.lines("activities.tsv")) {
			String[] f = line.split("\t", -1);
			JsonObject item = new JsonObject();
			item.addProperty("activityTitle", f[0]);
			item.addProperty("imgSrc", server.fileUrl(f[1]));
			item.addProperty("activityHref", server.fileUrl(f[2]));
			items.add(item);
		}
		return Json.page(items, req, null, "没有更多了");
	}
}
