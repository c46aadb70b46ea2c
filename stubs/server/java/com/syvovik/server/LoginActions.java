// A small working replacement of the app's server for tests and the start, not the real server.
package com.syvovik.server;

import com.google.gson.JsonObject;

/** Sign-in: getvalidationcode and login (LoginActivity; the voice code of ForgetVipPwdActivity). */
public class LoginActions implements ActionGroup {
	private Store store;

	@Override
	public void register(FreightServer server) {
		this.store = server.store();
		server.action("getvalidationcode", this::getValidationCode);
		server.action("login", this::login);
	}

	/**
	 * Login code: {"valiCode":"","loginName":phone,"osCode":"","type":"0"|"1","imei"}. Pay-password reset code (the
	 * voice code on 找回密码, E1(c)): {"token","loginName","type":"1"}, for the signed-in user. type "1" = voice.
	 */
	private JsonObject getValidationCode(JsonObject req) {
		String phone = Json.str(req, "loginName");
		String purpose = Store.LOGIN;
		if (!Json.str(req, "token").isEmpty()) {
			store.auth(req);
			purpose = Store.PAY_PASSWORD;
		}
		if (!phone.matches("\\d{11}")) {
			return Json.reply("2", "请输入11位手机号");
		}
		store.issueCode(phone, purpose, Json.str(req, "type"));
		return Json.reply("0", "验证码已发送");
	}

	/** {"valiCode","loginName","osCode":"1","type":"","imei"} -> "0" with userId, token, roleId, refreshLocationInterval. */
	private JsonObject login(JsonObject req) {
		String phone = Json.str(req, "loginName");
		if (!store.useCode(phone, Store.LOGIN, Json.str(req, "valiCode"))) {
			return Json.reply("2", "验证码错误");
		}
		Store.User user = store.signIn(phone);
		JsonObject reply = Json.reply("0", "登录成功");
		synchronized (store) {
			reply.addProperty("userId", user.userId);
			reply.addProperty("token", user.token);
			reply.addProperty("loginName", user.loginName);
			reply.addProperty("roleId", user.roleId);
		}
		reply.addProperty("refreshLocationInterval", Store.REFRESH_LOCATION_INTERVAL_MS);
		return reply;
	}
}
