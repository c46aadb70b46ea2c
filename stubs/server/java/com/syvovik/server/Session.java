// A small working replacement of the app's server for tests and the start, not the real server.
package com.syvovik.server;

/** What a sign-in gives the app (tests save it with SharePreferenceUtil.saveUserInfo). */
public final class Session {
	public final String userId;
	public final String token;
	public final String loginName;
	public final String roleId;
	public final long refreshLocationInterval;

	public Session(String userId, String token, String loginName, String roleId, long refreshLocationInterval) {
		this.userId = userId;
		this.token = token;
		this.loginName = loginName;
		this.roleId = roleId;
		this.refreshLocationInterval = refreshLocationInterval;
	}

	@Override
	public String toString() {
		return "Session{userId=" + userId + ", loginName=" + loginName + ", roleId=" + roleId + "}";
	}
}
