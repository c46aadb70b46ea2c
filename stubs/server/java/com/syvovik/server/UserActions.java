// A small working replacement of the app's server for tests and the start, not the real server.
package com.syvovik.server;

import com.google.gson.JsonObject;

/** A user's certification and membership state (getdriverauthstatus), read by the goods, cars and my tabs. */
public class UserActions implements ActionGroup {
	private Store store;

	@Override
	public void register(FreightServer server) {
		this.store = server.store();
		server.action("getdriverauthstatus", this::getAuthStatus);
	}

	/** G3: always "0" with the 8 state fields for a valid session (overdue times "yyyy-MM-dd HH:mm:ss"). */
	private JsonObject getAuthStatus(JsonObject req) {
		Store.User user = store.auth(req);
		JsonObject reply = Json.ok();
		synchronized (store) {
			reply.addProperty("statusCode", user.statusCode);
			reply.addProperty("verified", user.verified);
			reply.addProperty("coStatusCode", user.coStatusCode);
			reply.addProperty("peStatusCode", user.peStatusCode);
			reply.addProperty("peVip", user.peVip);
			reply.addProperty("coVip", user.coVip);
			reply.addProperty("peVipOverdueTime", user.peVipOverdueTime);
			reply.addProperty("coVipOverdueTime", user.coVipOverdueTime);
		}
		return reply;
	}
}
