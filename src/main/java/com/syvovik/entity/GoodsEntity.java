/*
 * Carries the fields of goods-related requests and replies: session data (token, userId,
 * loginName), paging (s_i, count), a route made of province, city and area pairs, coordinates,
 * status and vip flags, and activity details. Each constructor fills only its own subset, and
 * every other field keeps its default, null for strings and 0.0 for the coordinates. Most fields
 * are private with plain accessors, while info, img_src and the activity_ fields are public and
 * are read or written directly.
 */
package com.syvovik.entity;

import java.util.List;

public class GoodsEntity {
	private String token;
	private String loginName;
	private String errorCode;
	private String code;
	private String verified;
	private String driverType;
	private String roleId;
	private String userId;
	private String goodsId;
	private String statusCode;
	private String s_i;// 起始位置
	private String count;// 每次获取信息条数

	// ---获取城市
	private String startCity;
	private String endCity;
	private String startArea;
	private String endArea;
	private String startProvince;
	private String endProvince;

	private double gps_x;// 经纬度；
	private double gps_y;
	// 获取货物时用
	private List<String> infolist;
	private String coStatusCode;
	private String peStatusCode;
	// vip
	private String peVip;
	private String coVip;
	private String coVipOverdueTime;
	private String peVipOverdueTime;
	// vip
	private String habitlineId;
	private String goodsLabelCode;
	private String driverLen;
	/**
	 * Nested reply body: an Info holds the status codes, the GoodsInfoEntity list, its start
	 * position and the total.
	 */
	public Info info;
	public String img_src;
	public String activity_endtime;
	public String activity_overdue;
	public String activity_title;
	public String activity_id;
	public String activity_content;
	public String activity_href;

	public GoodsEntity() {
		super();

	}

	/**
	 * Fills token, loginName, goodsId and goodsLabelCode only; userId, paging and route fields
	 * stay null.
	 */
	public GoodsEntity(String token, String loginName, String goodsId,
			String goodsLabelCode, double gps_x) {
		super();
		this.token = token;
		this.loginName = loginName;
		this.goodsId = goodsId;
		this.goodsLabelCode = goodsLabelCode;
	}

	/**
	 * Paging form: s_i and count are kept as strings exactly as given, so the caller formats the
	 * numbers.
	 */
	public GoodsEntity(String token, String userId, String loginName,
			String s_i, String count) {
		super();
		this.token = token;
		this.userId = userId;
		this.loginName = loginName;
		this.s_i = s_i;
		this.count = count;
	}

	/**
	 * Session fields only; every other field keeps its default.
	 */
	public GoodsEntity(String token, String userId, String loginName) {
		super();
		this.token = token;
		this.userId = userId;
		this.loginName = loginName;
	}

	public GoodsEntity(String token, String userId, String loginName,
			List<String> infolist) {
		super();
		this.token = token;
		this.userId = userId;
		this.loginName = loginName;
		this.infolist = infolist;
	}

	// 获取城市
	public GoodsEntity(String startProvince, String endProvince,
			String startCity, String endCity, String startArea, String endArea) {
		// Arguments come in start/end pairs, provinces first, then cities, then areas, which
		// differs from the order of the assignments below. All six are strings, so a misordered
		// call still compiles and silently swaps values.
		super();
		this.startCity = startCity;
		this.startArea = startArea;
		this.endCity = endCity;
		this.endArea = endArea;
		this.startProvince = startProvince;
		this.endProvince = endProvince;
	}

	/**
	 * Unlike the paging forms, goodsId comes before loginName here. gps_x and gps_y are stored as
	 * given, with no range check.
	 */
	public GoodsEntity(String token, String userId, String goodsId,
			String loginName, double gps_x, double gps_y, String roleId) {
		super();
		this.token = token;
		this.userId = userId;
		this.goodsId = goodsId;
		this.loginName = loginName;
		this.gps_x = gps_x;
		this.gps_y = gps_y;
		this.roleId = roleId;
	}

	/**
	 * Paging plus route: combines the five-string paging order with the six route strings in
	 * start/end pairs, and stores driverLong into driverLen.
	 */
	public GoodsEntity(String token, String userId,
			String loginName, String s_i, String count, String startProvince,
			String endProvince, String startCity, String endCity,
			String startArea, String endArea,String driverLong,String habitlineId) {
		super();
		this.token = token;
		this.userId = userId;
		this.loginName = loginName;
		this.s_i = s_i;
		this.count = count;
		this.startProvince = startProvince;
		this.endProvince = endProvince;
		this.startCity = startCity;
		this.endCity = endCity;
		this.startArea = startArea;
		this.endArea = endArea;
		this.driverLen = driverLong;
		this.habitlineId=habitlineId;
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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getS_i() {
		return s_i;
	}

	public void setS_i(String s_i) {
		this.s_i = s_i;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getStartCity() {
		return startCity;
	}

	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}

	public String getEndCity() {
		return endCity;
	}

	public void setEndCity(String endCity) {
		this.endCity = endCity;
	}

	public String getStartArea() {
		return startArea;
	}

	public void setStartArea(String startArea) {
		this.startArea = startArea;
	}

	public String getEndArea() {
		return endArea;
	}

	public void setEndArea(String endArea) {
		this.endArea = endArea;
	}

	public String getStartProvince() {
		return startProvince;
	}

	public void setStartProvince(String startProvince) {
		this.startProvince = startProvince;
	}

	public String getEndProvince() {
		return endProvince;
	}

	public void setEndProvince(String endProvince) {
		this.endProvince = endProvince;
	}

	public String getDriverType() {
		return driverType;
	}

	public void setDriverType(String driverType) {
		this.driverType = driverType;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Returns 0.0 unless the seven-argument constructor or setGps_x supplied a value.
	 */
	public double getGps_x() {
		return gps_x;
	}

	public void setGps_x(double gps_x) {
		this.gps_x = gps_x;
	}

	public double getGps_y() {
		return gps_y;
	}

	public void setGps_y(double gps_y) {
		this.gps_y = gps_y;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	/**
	 * Returns the stored reference itself. The constructor and the setter keep the caller's list
	 * without copying, so changes made through either side show in both.
	 */
	public List<String> getInfolist() {
		return infolist;
	}

	public void setInfolist(List<String> infolist) {
		this.infolist = infolist;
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
	 * No constructor sets the vip fields; they are filled only through their setters.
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

	/**
	 * Set only by the thirteen-argument constructor or setHabitlineId.
	 */
	public String getHabitlineId() {
		return habitlineId;
	}

	public void setHabitlineId(String habitlineId) {
		this.habitlineId = habitlineId;
	}

	/**
	 * Set only by the five-argument constructor that takes goodsId, or by setGoodsLabelCode.
	 */
	public String getGoodsLabelCode() {
		return goodsLabelCode;
	}

	public void setGoodsLabelCode(String goodsLabelCode) {
		this.goodsLabelCode = goodsLabelCode;
	}

	/**
	 * Set only by the seven-argument constructor or setRoleId; null otherwise.
	 */
	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	/**
	 * Filled by the thirteen-argument constructor from its driverLong parameter, or by
	 * setDriverLen.
	 */
	public String getDriverLen() {
		return driverLen;
	}

	public void setDriverLen(String driverLen) {
		this.driverLen = driverLen;
	}

	
}
