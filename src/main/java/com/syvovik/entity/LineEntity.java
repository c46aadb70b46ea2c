package com.syvovik.entity;

import java.util.List;

/**
 * 常用线路：添加（infolist 里每项一条线路）、删除，以及返回的 code/errorCode。
 */
public class LineEntity {
	private String code;
	private String errorCode;
	private String token;
	private String loginName;
	private String userId;
	private String habitlineId;
	/**
	 * The caller's list is kept, not copied, so later changes to it change this entity's routes.
	 */
	private List<GoodsEntity> infolist;

	public LineEntity() {
		super();
	}

	// 添加线路
	public LineEntity(String token, String loginName, String userId,
			List<GoodsEntity> infolist) {
		super();
		this.token = token;
		this.loginName = loginName;
		this.userId = userId;
		this.infolist = infolist;
	}

	/**
	 * Delete a route by habitlineId. The last argument (always "" at the caller) is accepted but
	 * not stored.
	 */
	public LineEntity(String token, String loginName, String userId,
			String habitlineId, String spare) {
		super();
		this.token = token;
		this.loginName = loginName;
		this.userId = userId;
		this.habitlineId = habitlineId;
	}

	/**
	 * code and errorCode are only filled on a response; a request leaves them null.
	 */
	public String getCode() {
		return code;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
