// A small working replacement of the app's server for tests and the start, not the real server.
package com.syvovik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Tools, settings and background work: setstatus, submitsuggestion, getrecommendcode, submitrecommendcode,
 * submitlocation, loginbyqrcode, getdistance (SetActivity, OpinionActivity, InviteCodeActivity, LocationService,
 * CaptureActivity, MileageCalculateActivity), and the replacement of the outside violation-query service at /wz/query
 * (DriverPeccancyQuery). A user's own invite code is the phone number they sign in with.
 */
public class ToolActions implements ActionGroup {

	/** This group's state (store.part). Tests read it through {@link ToolActions#tools}. */
	public static class Tools {
		private final Map<String, String> recommendCodes = new HashMap<>(); // userId -> the inviter's code entered
		private final Map<String, List<String>> suggestions = new HashMap<>(); // userId -> feedback texts
		private final Map<String, double[]> positions = new HashMap<>(); // userId -> {gps_x, gps_y} last reported
		private final Map<String, String> webLogins = new HashMap<>(); // web sign-in code -> userId ("" unused)

		/** The last position a user reported, {gps_x (latitude), gps_y (longitude)}, or null. */
		public synchronized double[] position(String userId) {
			return positions.get(userId);
		}

		/** The feedback texts a user sent. */
		public synchronized List<String> suggestions(String userId) {
			return new ArrayList<>(suggestions.getOrDefault(userId, new ArrayList<>()));
		}

		/** The userId signed in on the web by scanning a sign-in code, "" while unused, null for a code never issued. */
		public synchronized String webLogin(String qrCodeToken) {
			return webLogins.get(qrCodeToken);
		}

		synchronized String issueWebLogin() {
			String qrCodeToken = UUID.randomUUID().toString().replace("-", "");
			webLogins.put(qrCodeToken, "");
			return "http://portal.site.example/qrlogin?qrCodeToken=" + qrCodeToken;
		}
	}

	private Store store;
	private Tools tools;
	private final Map<String, double[]> places = new HashMap<>(); // picker text -> {longitude, latitude}
	private final List<String[]> violations = new ArrayList<>();

	public static Tools tools(Store store) {
		return store.part(Tools.class, Tools::new);
	}

	@Override
	public void register(FreightServer server) {
		this.store = server.store();
		this.tools = tools(store);
		for (String line : DataFiles.lines("places.tsv")) {
			String[] f = line.split("\t");
			places.put(f[0], new double[] { Double.parseDouble(f[1]), Double.parseDouble(f[2]) });
		}
		for (String line : DataFiles.lines("violations.tsv")) {
			violations.add(line.split("\t", -1));
		}
		server.action("setstatus", this::setStatus);
		server.action("submitsuggestion", this::submitSuggestion);
		server.action("getrecommendcode", this::getRecommendCode);
		server.action("submitrecommendcode", this::submitRecommendCode);
		server.action("submitlocation", this::submitLocation);
		server.action("loginbyqrcode", this::loginByQrCode);
		server.action("getdistance", this::getDistance);
		server.page("/wz/query", this::queryViolations);
	}

	/** M6 {"smsStatus","informationStatus","voiceStatus"}: stores the flags given, keeps the others (read by getsetstatus). */
	private JsonObject setStatus(JsonObject req) {
		Store.User user = store.auth(req);
		synchronized (store) {
			user.smsStatus = Json.str(req, "smsStatus", user.smsStatus);
			user.informationStatus = Json.str(req, "informationStatus", user.informationStatus);
			user.voiceStatus = Json.str(req, "voiceStatus", user.voiceStatus);
		}
		return Json.ok();
	}

	/** M5 {"content","osCode"}: keeps the feedback; the app shows errorCode on success too. */
	private JsonObject submitSuggestion(JsonObject req) {
		Store.User user = store.auth(req);
		String content = Json.str(req, "content").trim();
		if (content.isEmpty()) {
			return Json.reply("2", "请填写意见与反馈的内容");
		}
		synchronized (tools) {
			tools.suggestions.computeIfAbsent(user.userId, k -> new ArrayList<>()).add(content);
		}
		return Json.reply("0", "提交成功，感谢您的反馈");
	}

	/** G3: the inviter's code the user entered through submitrecommendcode, or "". */
	private JsonObject getRecommendCode(JsonObject req) {
		Store.User user = store.auth(req);
		JsonObject reply = Json.ok();
		synchronized (tools) {
			reply.addProperty("recommendCode", tools.recommendCodes.getOrDefault(user.userId, ""));
		}
		return reply;
	}

	/** M7 {"recommendCode"}: another existing user's code (their phone), once per user. */
	private JsonObject submitRecommendCode(JsonObject req) {
		Store.User user = store.auth(req);
		String code = Json.str(req, "recommendCode").trim();
		if (code.isEmpty()) {
			return Json.reply("2", "请输入邀请码");
		}
		if (code.equals(user.loginName)) {
			return Json.reply("2", "不能填写自己的邀请码");
		}
		if (store.userByPhone(code) == null) {
			return Json.reply("2", "邀请码不存在");
		}
		synchronized (tools) {
			if (tools.recommendCodes.containsKey(user.userId)) {
				return Json.reply("2", "您已填写过邀请码");
			}
			tools.recommendCodes.put(user.userId, code);
		}
		return Json.reply("0", "提交成功");
	}

	/** G7 {"gps_x" latitude,"gps_y" longitude,"roleId"}: the user's latest position. */
	private JsonObject submitLocation(JsonObject req) {
		Store.User user = store.auth(req);
		double[] position = { Double.parseDouble(Json.str(req, "gps_x", "0")),
				Double.parseDouble(Json.str(req, "gps_y", "0")) };
		synchronized (tools) {
			tools.positions.put(user.userId, position);
		}
		return Json.ok();
	}

	/** L5 {"qrCodeToken"}: signs the web page that showed this code in as the user; a code works once. */
	private JsonObject loginByQrCode(JsonObject req) {
		Store.User user = store.auth(req);
		String qrCodeToken = Json.str(req, "qrCodeToken");
		synchronized (tools) {
			if (!"".equals(tools.webLogins.get(qrCodeToken))) {
				return Json.reply("2", "二维码已失效，请刷新网页后重新扫描");
			}
			tools.webLogins.put(qrCodeToken, user.userId);
		}
		return Json.reply("0", "网页登录成功");
	}

	/** {"startCity","endCity"} as the picker writes them -> distance "<km>公里" (great circle between the places). */
	private JsonObject getDistance(JsonObject req) {
		store.auth(req);
		double[] start = places.get(Json.str(req, "startCity"));
		double[] end = places.get(Json.str(req, "endCity"));
		if (start == null || end == null) {
			return Json.reply("2", "暂不支持该地区");
		}
		double lat1 = Math.toRadians(start[1]);
		double lat2 = Math.toRadians(end[1]);
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(end[0] - start[0]) / 2), 2);
		long km = Math.round(2 * 6371 * Math.asin(Math.sqrt(a)));
		JsonObject reply = Json.ok();
		reply.addProperty("distance", km + "公里");
		return reply;
	}

	/**
	 * GET city, hphm (plate), hpzl (plate type, "02" when absent), engineno: {"error_code":0,"result":{"lists":[...]}}
	 * with the records held for the vehicle; 203608 for a city not served, 203606 for a plate, plate type or engine
	 * number that matches no vehicle of that city.
	 */
	private JsonObject queryViolations(Map<String, String> params) {
		String city = params.getOrDefault("city", "");
		boolean served = false;
		boolean found = false;
		JsonArray lists = new JsonArray();
		for (String[] f : violations) {
			served |= f[0].equals(city);
			if (f[0].equals(city) && f[1].equalsIgnoreCase(params.getOrDefault("hphm", ""))
					&& f[2].equals(params.getOrDefault("hpzl", "02"))
					&& f[3].equalsIgnoreCase(params.getOrDefault("engineno", ""))) {
				found = true;
				if (f.length > 4) {
					JsonObject item = new JsonObject();
					String[] keys = { "date", "area", "act", "code", "fen", "money", "handled" };
					for (int i = 0; i < keys.length; i++) {
						item.addProperty(keys[i], f[4 + i]);
					}
					lists.add(item);
				}
			}
		}
		JsonObject reply = new JsonObject();
		if (!served || !found) {
			reply.addProperty("reason", served ? "车辆信息错误" : "该城市未开通查询");
			reply.addProperty("error_code", served ? 203606 : 203608);
			return reply;
		}
		JsonObject result = new JsonObject();
		result.addProperty("city", city);
		result.addProperty("hphm", params.get("hphm"));
		result.add("lists", lists);
		reply.addProperty("reason", "查询成功");
		reply.add("result", result);
		reply.addProperty("error_code", 0);
		return reply;
	}
}
