/*
 * Request and reply for a distance lookup between two place names. The four-argument constructor
 * fills the request side, while code, errorCode and distance are set by no constructor and can
 * only arrive on an instance filled from outside.
 */
package com.syvovik.entity;

/**
 * 里程计算：起止地名请求，返回 code/errorCode/distance（含单位）。
 */
public class MileageEntity {
	private String code;
	private String errorCode;
	private String token;
	private String loginName;
	private String startCity;// 出发地名称
	private String endCity;// 目的地名称
	private String distance;

	public MileageEntity() {
		super();
	}

	public MileageEntity(String token, String loginName, String startCity,
			String endCity) {
		// Leaves the reply fields null.
		super();
		this.token = token;
		this.loginName = loginName;
		this.startCity = startCity;
		this.endCity = endCity;
	}

	public String getCode() {
		return code;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getDistance() {
		return distance;
	}
}
