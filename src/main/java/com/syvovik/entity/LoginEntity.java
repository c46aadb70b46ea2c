/*
 * Carries login and account fields between requests and replies: session token and ids, a
 * verification code, device data, status and vip flags, and a location refresh interval. Each
 * constructor fills one subset and leaves the rest null, with refreshLocationInterval at 0.
 * Implementing Serializable lets an instance go through Java serialization, for example as an
 * Android Intent extra, as long as every field stays serializable. All current fields are strings
 * or a long.
 */
package com.syvovik.entity;

import java.io.Serializable;

public class LoginEntity implements Serializable {
	private String code;
	private String errorCode;
	private String token;
	private String userId;
	private String valiCode;
	private String loginName;
	private String osCode;
	private String type;
	private String qrCodeToken;
	private String imei;

	private String statusCode;
	private String verified;
	private String coStatusCode;
	private String peStatusCode;
	private String newPassword;
	// vip
	private String peVip;
	private String roleId;
	private String coVip;
	private String coVipOverdueTime;
	private String peVipOverdueTime;
	// vip
	private long refreshLocationInterval;

	public LoginEntity() {
		super();
	}

	/**
	 * Stores token, qrCodeToken and loginName; userId and type stay null.
	 */
	public LoginEntity(String token, String qrCodeToken, String loginName,
			String roleId, String verified) {
		super();
		this.token = token;
		this.qrCodeToken = qrCodeToken;
		this.loginName = loginName;
	}

	/**
	 * Carries valiCode and newPassword along with the session fields. Apart from its setter, this
	 * is the only place newPassword is set.
	 */
	public LoginEntity(String token, String userId, String valiCode,
			String loginName, String newPassword, String verified, String type) {
		super();
		this.token = token;
		this.userId = userId;
		this.loginName = loginName;
		this.valiCode = valiCode;
		this.newPassword = newPassword;
	}

	/**
	 * The second argument is type, whereas in the three-argument form it is userId. All arguments
	 * are strings, so a swapped call still compiles.
	 */
	public LoginEntity(String token, String type, String loginName,
			String userId) {
		super();
		this.token = token;
		this.type = type;
		this.loginName = loginName;
	}

	public LoginEntity(String token, String userId, String loginName) {
		super();
		this.token = token;
		this.userId = userId;
		this.loginName = loginName;
	}

	/**
	 * Starts with loginName instead of token, so token and userId stay null. This is the only
	 * constructor that sets osCode and imei.
	 */
	public LoginEntity(String loginName, String valiCode, String osCode,
			String imei, String type, String verified) {
		super();
		this.loginName = loginName;
		this.valiCode = valiCode;
		this.osCode = osCode;
		this.imei = imei;
		this.type = type;
	}

	/**
	 * code and errorCode have no constructor parameter and are filled only through their setters.
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getOsCode() {
		return osCode;
	}

	public void setOsCode(String osCode) {
		this.osCode = osCode;
	}

	public String getValiCode() {
		return valiCode;
	}

	public void setValiCode(String valiCode) {
		this.valiCode = valiCode;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * Stays 0 unless setRefreshLocationInterval is called; no constructor takes it.
	 */
	public long getRefreshLocationInterval() {
		return refreshLocationInterval;
	}

	public void setRefreshLocationInterval(long refreshLocationInterval) {
		this.refreshLocationInterval = refreshLocationInterval;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getVerified() {
		return verified;
	}

	public void setVerified(String verified) {
		this.verified = verified;
	}

	public String getCoStatusCode() {
		return coStatusCode;
	}

	public void setCoStatusCode(String coStatusCode) {
		this.coStatusCode = coStatusCode;
	}

	public String getPeStatusCode() {
		return peStatusCode;
	}

	public void setPeStatusCode(String peStatusCode) {
		this.peStatusCode = peStatusCode;
	}

	/**
	 * The vip fields are filled only through their setters; no constructor sets them.
	 */
	public String getPeVip() {
		return peVip;
	}

	public void setPeVip(String peVip) {
		this.peVip = peVip;
	}

	public String getCoVip() {
		return coVip;
	}

	public void setCoVip(String coVip) {
		this.coVip = coVip;
	}

	public String getCoVipOverdueTime() {
		return coVipOverdueTime;
	}

	public void setCoVipOverdueTime(String coVipOverdueTime) {
		this.coVipOverdueTime = coVipOverdueTime;
	}

	public String getPeVipOverdueTime() {
		return peVipOverdueTime;
	}

	public void setPeVipOverdueTime(String peVipOverdueTime) {
		this.peVipOverdueTime = peVipOverdueTime;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	/**
	 * Set only by the five-argument constructor or setQrCodeToken.
	 */
	public String getQrCodeToken() {
		return qrCodeToken;
	}

	public void setQrCodeToken(String qrCodeToken) {
		this.qrCodeToken = qrCodeToken;
	}

	/**
	 * Set by the four- and six-argument constructors or by setType.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

}
