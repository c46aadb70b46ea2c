// A small working replacement of the app's server for tests and the start, not the real server.
package com.syvovik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Start-up: getad (splash "2" / goods-list banner "1"), bigdataclickad, getsetstatus, and the update file
 * (LogoActivity, LogoAdActivity, MyPagerAdapter, MainActivity/SetActivity's version check).
 */
public class LaunchActions implements ActionGroup {
	private FreightServer server;
	private Store store;

	@Override
	public void register(FreightServer server) {
		this.server = server;
		this.store = server.store();
		server.action("getad", this::getAd);
		server.action("bigdataclickad", this::clickAd);
		server.action("getsetstatus", this::getSetStatus);
		server.page("/mobileapi/update_app2.html", params -> store.updateFile());
		server.page("/omittedmobilewlp/update_wlp2.html", params -> store.updateFile());
	}

	/** {"position"} -> "0" with info.infolist [{adId, adSrc, adHref, adTitle}], or "4" with an empty infolist. */
	private JsonObject getAd(JsonObject req) {
		List<Store.Ad> ads = store.ads(Json.str(req, "position"));
		JsonArray items = new JsonArray();
		for (Store.Ad ad : ads) {
			JsonObject item = new JsonObject();
			item.addProperty("adId", ad.adId);
			item.addProperty("adSrc", server.fileUrl(ad.adSrc));
			item.addProperty("adHref", server.fileUrl(ad.adHref));
			item.addProperty("adTitle", ad.adTitle);
			items.add(item);
		}
		JsonObject reply = ads.isEmpty() ? Json.reply("4", "暂无广告") : Json.ok();
		reply.add("info", Json.info(items, "0", ads.size()));
		return reply;
	}

	/** {"adId","osCode","userId"}: counts one click of the ad. */
	private JsonObject clickAd(JsonObject req) {
		String adId = Json.str(req, "adId");
		if (adId.isEmpty()) {
			return Json.reply("2", "广告不存在");
		}
		store.countAdClick(adId);
		return Json.ok();
	}

	/** G3 {"token","loginName","userId",...}: the user's sms/information/voice flags; code "1" without a session. */
	private JsonObject getSetStatus(JsonObject req) {
		Store.User user = store.auth(req);
		JsonObject reply = Json.ok();
		synchronized (store) {
			reply.addProperty("smsStatus", user.smsStatus);
			reply.addProperty("informationStatus", user.informationStatus);
			reply.addProperty("voiceStatus", user.voiceStatus);
		}
		return reply;
	}
}
