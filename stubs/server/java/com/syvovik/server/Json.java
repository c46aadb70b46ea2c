// A small working replacement of the app's server for tests and the start, not the real server.
package com.syvovik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/** Reading request fields and building replies. */
public final class Json {
	private Json() {
	}

	/** {"code":code,"errorCode":errorCode}. */
	public static JsonObject reply(String code, String errorCode) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("errorCode", errorCode);
		return reply;
	}

	/** {"code":"0","errorCode":""}. */
	public static JsonObject ok() {
		return reply("0", "");
	}

	/** The "sign in again" reply (code "1"), for a missing or wrong token. */
	public static JsonObject relogin() {
		return reply("1", "登录已失效，请重新登录");
	}

	/** The list envelope's info object: {"infolist":items,"start":start,"total":"<n>"}. */
	public static JsonObject info(JsonArray items, String start, int total) {
		JsonObject info = new JsonObject();
		info.add("infolist", items);
		info.addProperty("start", start);
		info.addProperty("total", String.valueOf(total));
		return info;
	}

	/**
	 * The page s_i..s_i+count of the rows: "0" with info{infolist, start, total}. An empty page answers "4" with
	 * firstEmpty (the first page) or laterEmpty (a later one), or "0" where that message is null.
	 */
	public static JsonObject page(List<JsonObject> rows, JsonObject req, String firstEmpty, String laterEmpty) {
		String start = str(req, "s_i", "0");
		int from = Math.min(rows.size(), Integer.parseInt(start));
		int to = Math.min(rows.size(), from + Integer.parseInt(str(req, "count", "20")));
		JsonArray items = new JsonArray();
		rows.subList(from, to).forEach(items::add);
		String empty = from == 0 ? firstEmpty : laterEmpty;
		JsonObject reply = items.size() == 0 && empty != null ? reply("4", empty) : ok();
		reply.add("info", info(items, start, rows.size()));
		return reply;
	}

	/** A string field: "" when missing or null (a missing key means "not set"). */
	public static String str(JsonObject obj, String key) {
		return str(obj, key, "");
	}

	/** A string field, or the given default when missing, null or empty. */
	public static String str(JsonObject obj, String key, String dflt) {
		JsonElement value = obj == null ? null : obj.get(key);
		if (value == null || value.isJsonNull()) {
			return dflt;
		}
		String s = value.isJsonPrimitive() ? value.getAsString() : value.toString();
		return s.isEmpty() ? dflt : s;
	}
}
