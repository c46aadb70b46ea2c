// A small working replacement of the app's server for tests and the start, not the real server.
package com.syvovik.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;

/**
 * The server's state, in memory, shared by all endpoint groups. Requests run on several threads: every method here
 * holds the Store's lock, and code that changes a {@link User} or a part does so inside {@code synchronized (store)}.
 * <p>
 * Core state: users and their sessions, validation codes, the operator's ads and their clicks, the update file. A group
 * with state of its own keeps it in a part: {@code store.part(Wallets.class, Wallets::new)} gives the one instance.
 */
public class Store {
	/** Purposes of a validation code. */
	public static final String LOGIN = "login";
	public static final String PAY_PASSWORD = "paypwd";
	public static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
	public static final long REFRESH_LOCATION_INTERVAL_MS = 300000L;
	public static final String NO_VIP_TIME = "1970-01-01 00:00:00";

	/** A user, created at the first sign-in. roleId "5" = 车主 (the app picks its identity locally). */
	public static class User {
		public final String userId;
		public final String loginName;
		public String token;
		public String roleId = "5";
		public String smsStatus = "1";
		public String informationStatus = "1";
		public String voiceStatus = "0";
		public String name = "";
		/** A driver's truck (driverType a MyUtil.initTruckType key, driverLen in metres), entered on the web portal. */
		public String driverType = "";
		public String driverLen = "";
		/** Certification ("2" approved) is reviewed on the web portal, outside the app (tests: FreightServer.certify). */
		public String statusCode = "0";
		public String verified = "0";
		public String coStatusCode = "0";
		public String peStatusCode = "0";
		/** Membership, opened by paying: peVip driver, coVip company; overdue times "yyyy-MM-dd HH:mm:ss". */
		public String peVip = "0";
		public String coVip = "0";
		public String peVipOverdueTime = NO_VIP_TIME;
		public String coVipOverdueTime = NO_VIP_TIME;
		/** The wallet: balance in fen (only a test's own call puts money in), pay password, bills (newest first). */
		public long balanceFen;
		public String payPassword = "";
		public final List<Bill> bills = new ArrayList<>();

		User(String userId, String loginName) {
			this.userId = userId;
			this.loginName = loginName;
		}
	}

	/** A line of a wallet's bill. money is signed yuan, e.g. "-720.00". */
	public static class Bill {
		public final String describe;
		public final String dealTime;
		public final String money;

		public Bill(String describe, String dealTime, String money) {
			this.describe = describe;
			this.dealTime = dealTime;
			this.money = money;
		}
	}

	/**
	 * Goods a cargo owner published: fields holds them under the app's GoodsInfoEntity names (startProvince, startCity,
	 * startArea, endProvince, endCity, endArea, goodsName, goodsWeight, goodsVolume, goodsPrice, driverLen, name, phone,
	 * remarks, ...). orderState "1" once a driver grabbed them.
	 */
	public static class Goods {
		public final String goodsId;
		public final String goodsUserId;
		public final long submitTime;
		public final JsonObject fields;
		public String orderState = "0";

		public Goods(String goodsId, String goodsUserId, long submitTime, JsonObject fields) {
			this.goodsId = goodsId;
			this.goodsUserId = goodsUserId;
			this.submitTime = submitTime;
			this.fields = fields;
		}
	}

	/**
	 * A driver's order for goods (createorder). Its progress after the grab happens outside the app (the shipper
	 * confirms, loads, delivers: tests move it with FreightServer.advanceOrder).
	 */
	public static class Order {
		public final String orderId;
		public final String goodsId;
		public final String driverUserId;
		public final String goodsUserId;
		public final long orderTime;
		public String dealStatus = "0";
		public String orderStatus = "0";
		public String commentedOn = "0";

		public Order(String orderId, String goodsId, String driverUserId, String goodsUserId, long orderTime) {
			this.orderId = orderId;
			this.goodsId = goodsId;
			this.driverUserId = driverUserId;
			this.goodsUserId = goodsUserId;
			this.orderTime = orderTime;
		}
	}

	/** A comment on a user (the other party of a finished order). */
	public static class Comment {
		public final String subjectUserId;
		public final String commentLoginName;
		public final String commentStar;
		public final String content;
		public final String submitTime;
		public final String orderId;

		public Comment(String subjectUserId, String commentLoginName, String commentStar, String content,
				String submitTime, String orderId) {
			this.subjectUserId = subjectUserId;
			this.commentLoginName = commentLoginName;
			this.commentStar = commentStar;
			this.content = content;
			this.submitTime = submitTime;
			this.orderId = orderId;
		}
	}

	/** A driver's common route; codes are GB/T 2260, "0" = not set. */
	public static class HabitLine {
		public final String habitlineId;
		public final String userId;
		public final String startProvince;
		public final String startCity;
		public final String startArea;
		public final String endProvince;
		public final String endCity;
		public final String endArea;
		public long lastViewed;

		public HabitLine(String habitlineId, String userId, String startProvince, String startCity, String startArea,
				String endProvince, String endCity, String endArea) {
			this.habitlineId = habitlineId;
			this.userId = userId;
			this.startProvince = startProvince;
			this.startCity = startCity;
			this.startArea = startArea;
			this.endProvince = endProvince;
			this.endCity = endCity;
			this.endArea = endArea;
		}
	}

	/** An issued validation code. */
	public static class Code {
		public final String phone;
		public final String purpose;
		public final String code;
		public final String type;
		long expiresAt;
		boolean used;

		Code(String phone, String purpose, String code, String type, long expiresAt) {
			this.phone = phone;
			this.purpose = purpose;
			this.code = code;
			this.type = type;
			this.expiresAt = expiresAt;
		}
	}

	/** An operator's ad. adSrc and adHref are data file names under files/ or absolute URLs. */
	public static class Ad {
		public final String adId;
		public final String adSrc;
		public final String adHref;
		public final String adTitle;

		public Ad(String adId, String adSrc, String adHref, String adTitle) {
			this.adId = adId;
			this.adSrc = adSrc;
			this.adHref = adHref;
			this.adTitle = adTitle;
		}
	}

	private final Clock clock = Clock.systemUTC();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> usersById = new LinkedHashMap<>();
	private final Map<String, User> usersByPhone = new HashMap<>();
	private int nextUserId = 10001;
	private final Map<String, Code> codes = new HashMap<>(); // phone + " " + purpose -> the latest code
	private final Map<String, Code> lastCodes = new HashMap<>(); // phone -> the latest code of any purpose
	private final Map<String, List<Ad>> ads = new HashMap<>();
	private final Map<String, Integer> adClicks = new HashMap<>();
	private final Properties update;
	private final Map<Class<?>, Object> parts = new HashMap<>();
	/** Shared by the driver, owner and my-tab groups; change them inside synchronized (store). */
	public final List<Goods> goods = new ArrayList<>();
	public final List<Order> orders = new ArrayList<>();
	public final List<Comment> comments = new ArrayList<>();
	public final List<HabitLine> lines = new ArrayList<>();
	private int nextId = 1;

	Store() {
		for (String line : DataFiles.lines("ads.tsv")) {
			String[] f = line.split("\t", -1);
			ads.computeIfAbsent(f[0], k -> new ArrayList<>()).add(new Ad(f[1], f[2], f[3], f[4]));
		}
		update = DataFiles.properties("update.properties");
	}

	/** The one instance of a group's own state class, made by the supplier on first use. */
	public synchronized <T> T part(Class<T> type, Supplier<T> create) {
		return type.cast(parts.computeIfAbsent(type, k -> create.get()));
	}

	public long now() {
		return clock.millis();
	}

	/** A new id for goods, orders, lines and the like. */
	public synchronized String nextId() {
		return String.valueOf(nextId++);
	}

	public synchronized Goods goodsById(String goodsId) {
		for (Goods g : goods) {
			if (g.goodsId.equals(goodsId)) {
				return g;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- users and sessions

	/** The user whose session the request carries (token + loginName; userId is a parameter, never identity), or null. */
	public synchronized User findUser(JsonObject req) {
		String token = Json.str(req, "token");
		User user = usersByPhone.get(Json.str(req, "loginName"));
		return user != null && !token.isEmpty() && token.equals(user.token) ? user : null;
	}

	/** As {@link #findUser}, but a missing or wrong session throws {@link Reject} with code "1". */
	public User auth(JsonObject req) {
		User user = findUser(req);
		if (user == null) {
			throw new Reject(Json.relogin());
		}
		return user;
	}

	public synchronized User userById(String userId) {
		return usersById.get(userId);
	}

	public synchronized User userByPhone(String phone) {
		return usersByPhone.get(phone);
	}

	/** Signs a phone in: creates its user on the first sign-in and issues a fresh token (the old one stops working). */
	public synchronized User signIn(String phone) {
		User user = usersByPhone.get(phone);
		if (user == null) {
			user = new User(String.valueOf(nextUserId++), phone);
			usersById.put(user.userId, user);
			usersByPhone.put(phone, user);
		}
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b));
		}
		user.token = token.toString();
		return user;
	}

	// ---------------------------------------------------------------- validation codes

	/**
	 * Issues a 4-digit code for a phone and purpose (replacing that purpose's earlier code), valid for 10 minutes, and
	 * prints it as the SMS / voice gateway would deliver it. type "1" = voice, otherwise SMS.
	 */
	public synchronized Code issueCode(String phone, String purpose, String type) {
		Code code = new Code(phone, purpose, String.format("%04d", random.nextInt(10000)), type,
				now() + CODE_LIFETIME_MS);
		codes.put(phone + " " + purpose, code);
		lastCodes.put(phone, code);
		System.out.println(("1".equals(type) ? "Voice call to " : "SMS to ") + phone + ": " + code.code);
		return code;
	}

	/** True, and the code is used up, when it is the latest unused, unexpired code for this phone and purpose. */
	public synchronized boolean useCode(String phone, String purpose, String value) {
		Code code = codes.get(phone + " " + purpose);
		if (code == null || code.used || now() > code.expiresAt || !code.code.equals(value)) {
			return false;
		}
		code.used = true;
		return true;
	}

	synchronized String lastCode(String phone) {
		Code code = lastCodes.get(phone);
		return code == null ? null : code.code;
	}

	synchronized void expireCodes(String phone) {
		for (Code code : codes.values()) {
			if (code.phone.equals(phone)) {
				code.expiresAt = now() - 1;
			}
		}
	}

	// ---------------------------------------------------------------- ads

	/** The ads of a position, in order (a copy). */
	public synchronized List<Ad> ads(String position) {
		List<Ad> list = ads.get(position);
		return list == null ? Collections.<Ad>emptyList() : new ArrayList<>(list);
	}

	synchronized void setAds(String position, List<Ad> list) {
		ads.put(position, new ArrayList<>(list));
	}

	synchronized void clearAds(String position) {
		ads.remove(position);
	}

	public synchronized void countAdClick(String adId) {
		adClicks.merge(adId, 1, Integer::sum);
	}

	synchronized int adClicks(String adId) {
		return adClicks.getOrDefault(adId, 0);
	}

	// ---------------------------------------------------------------- update file

	/** {"result":{"version","filesize","updatetext"}}. */
	public synchronized JsonObject updateFile() {
		JsonObject result = new JsonObject();
		result.addProperty("version", update.getProperty("version"));
		result.addProperty("filesize", update.getProperty("filesize"));
		result.addProperty("updatetext", update.getProperty("updatetext"));
		JsonObject file = new JsonObject();
		file.add("result", result);
		return file;
	}

	synchronized void setUpdateVersion(String version) {
		update.setProperty("version", version);
	}
}
