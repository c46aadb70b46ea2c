// A small working replacement of the app's server for tests and the start, not the real server.
package com.syvovik.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Insurance and payment: policies (getinsurancelist, submitinsurance, getinsurancebyorderid), paying VIP or a premium
 * from the wallet (getusermoney), a WeChat order's parameters (weixinpaygetparam), and the pay password
 * (getpaypasswordstatus, submitpaypassword, getvalidationcoderspwd, checkvalidationcoderspwd, resetpaypassword).
 * A wallet holds only what FreightServer.addMoney put in; nothing here pays without it.
 */
public class PayActions implements ActionGroup {
	static final long DRIVER_VIP_FEN = 72000;
	static final long COMPANY_VIP_FEN = 360000;
	private static final long RESET_WINDOW_MS = 10 * 60 * 1000L;
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern ATTACH = Pattern.compile("'(\\w+)':'([^']*)'");

	/** A cargo policy. state "0" unpaid, "1" paid; startDate/endDate are set when it is paid. */
	static class Policy {
		String userId, orderNo, date, state = "0", startDate = "", endDate = "";
		JsonObject fields = new JsonObject();
	}

	/** This group's state: the policies (oldest first) and the open pay-password reset windows (userId -> until). */
	static class Part {
		final List<Policy> policies = new ArrayList<>();
		final Map<String, Long> resetUntil = new HashMap<>();
	}

	private static final String[] POLICY_FIELDS = { "startSite", "endSite", "transrNo", "amountCount", "premiumCount",
			"cargoSort", "packQuantity", "invoiceNo", "mainKindCode" };

	private Store store;
	private Part part;

	@Override
	public void register(FreightServer server) {
		store = server.store();
		part = store.part(Part.class, Part::new);
		server.action("getinsurancelist", this::insuranceList);
		server.action("submitinsurance", this::submitInsurance);
		server.action("getinsurancebyorderid", this::insuranceDetail);
		server.action("getusermoney", this::payFromWallet);
		server.action("weixinpaygetparam", this::wechatParams);
		server.action("getpaypasswordstatus", this::passwordStatus);
		server.action("submitpaypassword", this::submitPassword);
		server.action("getvalidationcoderspwd", this::resetCode);
		server.action("checkvalidationcoderspwd", this::checkResetCode);
		server.action("resetpaypassword", this::resetPassword);
	}

	/** {token, userId, loginName, s_i, count}: the user's policies, newest first, a page of {orderNo, state, date}. */
	private JsonObject insuranceList(JsonObject req) {
		Store.User user = store.auth(req);
		List<JsonObject> rows = new ArrayList<>();
		synchronized (store) {
			for (int i = part.policies.size() - 1; i >= 0; i--) {
				Policy p = part.policies.get(i);
				if (p.userId.equals(user.userId)) {
					JsonObject item = new JsonObject();
					item.addProperty("orderNo", p.orderNo);
					item.addProperty("state", p.state);
					item.addProperty("date", p.date);
					rows.add(item);
				}
			}
		}
		return Json.page(rows, req, "暂无保单", "暂无保单");
	}

	/** InsuranceEntity's 12 fields: stores an unpaid policy and answers its orderNo. */
	private JsonObject submitInsurance(JsonObject req) {
		Store.User user = store.auth(req);
		Policy p = new Policy();
		for (String key : POLICY_FIELDS) {
			if (Json.str(req, key).isEmpty()) {
				return Json.reply("2", "投保信息不完整");
			}
			p.fields.addProperty(key, Json.str(req, key));
		}
		if (fen(Json.str(req, "premiumCount")) <= 0) {
			return Json.reply("2", "保费有误");
		}
		p.userId = user.userId;
		p.date = LocalDateTime.now(ZoneId.systemDefault()).format(DAY);
		p.orderNo = "BX" + p.date.replace("-", "") + String.format("%06d", Integer.parseInt(store.nextId()));
		synchronized (store) {
			part.policies.add(p);
		}
		JsonObject reply = Json.reply("0", "投保成功");
		reply.addProperty("orderNo", p.orderNo);
		return reply;
	}

	/** {token, userId, loginName, orderNo}: the policy's fields, startDate/endDate empty while unpaid. */
	private JsonObject insuranceDetail(JsonObject req) {
		Store.User user = store.auth(req);
		synchronized (store) {
			Policy p = policy(user, Json.str(req, "orderNo"));
			if (p == null) {
				return Json.reply("4", "保单不存在");
			}
			JsonObject reply = Json.ok();
			for (String key : p.fields.keySet()) {
				reply.add(key, p.fields.get(key));
			}
			reply.addProperty("orderNo", p.orderNo);
			reply.addProperty("startDate", p.startDate);
			reply.addProperty("endDate", p.endDate);
			return reply;
		}
	}

	/**
	 * {token, userId, loginName, money, payPassword, dealObject "5"/"6"/"2", orderNo}: pays driver VIP (720), company VIP
	 * (3600) or the policy's premium from the wallet. 1105 no pay password, 1100 a wrong one, "2" a short balance.
	 */
	private JsonObject payFromWallet(JsonObject req) {
		Store.User user = store.auth(req);
		String deal = Json.str(req, "dealObject");
		synchronized (store) {
			Policy p = null;
			long fen;
			if ("5".equals(deal)) {
				fen = DRIVER_VIP_FEN;
			} else if ("6".equals(deal)) {
				fen = COMPANY_VIP_FEN;
			} else if ("2".equals(deal)) {
				p = policy(user, Json.str(req, "orderNo"));
				if (p == null) {
					return Json.reply("2", "保单不存在");
				} else if (!"0".equals(p.state)) {
					return Json.reply("2", "该保单已支付");
				}
				fen = fen(p.fields.get("premiumCount").getAsString());
			} else {
				return Json.reply("2", "交易类型有误");
			}
			if (user.payPassword.isEmpty()) {
				return Json.reply("1105", "您还没有设置支付密码，是否去设置");
			} else if (!user.payPassword.equals(hash(Json.str(req, "payPassword")))) {
				return Json.reply("1100", "支付密码错误");
			} else if (user.balanceFen < fen) {
				return Json.reply("2", "余额不足，请先充值");
			}
			user.balanceFen -= fen;
			LocalDateTime now = LocalDateTime.now(ZoneId.systemDefault());
			String describe;
			if (p != null) {
				describe = "保险费用";
				p.state = "1";
				p.startDate = now.format(DAY);
				p.endDate = now.plusYears(1).format(DAY);
			} else if ("5".equals(deal)) {
				describe = "开通司机VIP";
				user.peVip = "1";
				user.peVipOverdueTime = yearAfter(user.peVipOverdueTime, now);
			} else {
				describe = "开通企业VIP";
				user.coVip = "1";
				user.coVipOverdueTime = yearAfter(user.coVipOverdueTime, now);
			}
			user.bills.add(0, new Store.Bill(describe, now.format(TIME),
					BigDecimal.valueOf(-fen, 2).toPlainString()));
			return Json.reply("0", "支付成功");
		}
	}

	/**
	 * {token, userId, loginName, attach "'dealObject':'..','userId':'..','loginName':'..','orderNo':'..'", body,
	 * spbillCreateIp, totalFee}: a WeChat order for the deal's price, and the parameters the app hands to WeChat.
	 */
	private JsonObject wechatParams(JsonObject req) {
		Store.User user = store.auth(req);
		Map<String, String> attach = new HashMap<>();
		Matcher m = ATTACH.matcher(Json.str(req, "attach"));
		while (m.find()) {
			attach.put(m.group(1), m.group(2));
		}
		String deal = attach.getOrDefault("dealObject", "");
		long fen;
		synchronized (store) {
			Policy p = "2".equals(deal) ? policy(user, attach.get("orderNo")) : null;
			if ("5".equals(deal) || "6".equals(deal)) {
				fen = "5".equals(deal) ? DRIVER_VIP_FEN : COMPANY_VIP_FEN;
			} else if (p != null && "0".equals(p.state)) {
				fen = fen(p.fields.get("premiumCount").getAsString());
			} else {
				return Json.reply("2", "订单有误");
			}
		}
		TreeMap<String, String> params = new TreeMap<>();
		params.put("appid", "YOUR_WECHAT_APP_ID");
		params.put("partnerid", "YOUR_MCH_ID");
		params.put("prepayid", "wx" + System.currentTimeMillis() + store.nextId());
		params.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
		params.put("timestamp", String.valueOf(store.now() / 1000));
		params.put("package", "Sign=WXPay");
		StringBuilder signed = new StringBuilder();
		params.forEach((k, v) -> signed.append(k).append('=').append(v).append('&'));
		signed.append("total_fee=").append(fen);
		JsonObject reply = Json.ok();
		params.forEach(reply::addProperty);
		reply.addProperty("sign", hash(signed.toString()).substring(0, 32).toUpperCase());
		return reply;
	}

	/** {token, userId, loginName}: statusCode "1" when a pay password is set, else "0". */
	private JsonObject passwordStatus(JsonObject req) {
		Store.User user = store.auth(req);
		JsonObject reply = Json.ok();
		synchronized (store) {
			reply.addProperty("statusCode", user.payPassword.isEmpty() ? "0" : "1");
		}
		return reply;
	}

	/** {token, userId, loginName, oldPassword, newPassword}: sets the password; the old one must match when one is set. */
	private JsonObject submitPassword(JsonObject req) {
		Store.User user = store.auth(req);
		synchronized (store) {
			boolean change = !user.payPassword.isEmpty();
			if (change && !user.payPassword.equals(hash(Json.str(req, "oldPassword")))) {
				return Json.reply("2", "原支付密码错误");
			}
			return setPassword(user, Json.str(req, "newPassword"), change ? "支付密码修改成功" : "支付密码设置成功");
		}
	}

	/** {token, loginName, type "0"}: a code (Store.PAY_PASSWORD) for resetting the pay password, to the user's phone. */
	private JsonObject resetCode(JsonObject req) {
		Store.User user = store.auth(req);
		store.issueCode(user.loginName, Store.PAY_PASSWORD, Json.str(req, "type"));
		return Json.reply("0", "验证码已发送");
	}

	/** {token, userId, valiCode, loginName}: checks the reset code and opens a 10-minute window for resetpaypassword. */
	private JsonObject checkResetCode(JsonObject req) {
		Store.User user = store.auth(req);
		if (!store.useCode(user.loginName, Store.PAY_PASSWORD, Json.str(req, "valiCode"))) {
			return Json.reply("2", "验证码错误");
		}
		synchronized (store) {
			part.resetUntil.put(user.userId, store.now() + RESET_WINDOW_MS);
		}
		return Json.ok();
	}

	/** {token, userId, loginName, oldPassword "", newPassword}: after checkvalidationcoderspwd, or while none is set. */
	private JsonObject resetPassword(JsonObject req) {
		Store.User user = store.auth(req);
		synchronized (store) {
			Long until = part.resetUntil.get(user.userId);
			if (!user.payPassword.isEmpty() && (until == null || store.now() > until)) {
				return Json.reply("2", "请先通过手机验证码验证");
			}
			JsonObject reply = setPassword(user, Json.str(req, "newPassword"), "支付密码设置成功");
			if ("0".equals(Json.str(reply, "code"))) {
				part.resetUntil.remove(user.userId);
			}
			return reply;
		}
	}

	private static JsonObject setPassword(Store.User user, String password, String done) {
		if (password.length() < 6 || password.length() > 20) {
			return Json.reply("2", "请填写6-20位支付密码");
		}
		user.payPassword = hash(password);
		return Json.reply("0", done);
	}

	private Policy policy(Store.User user, String orderNo) {
		for (Policy p : part.policies) {
			if (p.orderNo.equals(orderNo) && p.userId.equals(user.userId)) {
				return p;
			}
		}
		return null;
	}

	/** Yuan ("12.5") to fen; -1 when it is no amount. */
	private static long fen(String yuan) {
		try {
			return new BigDecimal(yuan).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).longValueExact();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** A year after the later of the current overdue time and now. */
	private static String yearAfter(String overdue, LocalDateTime now) {
		LocalDateTime from = LocalDateTime.parse(overdue, TIME);
		return (from.isAfter(now) ? from : now).plusYears(1).format(TIME);
	}

	private static String hash(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
