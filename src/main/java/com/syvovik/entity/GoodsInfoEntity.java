/*
 * One flat class serves as request and reply for many endpoints: the server's code and errorCode,
 * the nested info, and fields for cargo listings, routes, orders, policies, comments, adverts and
 * bill lines. All fields are public, so readers can use a field directly or its getter, and only
 * some fields have getters. Each constructor fills just the fields its request needs and leaves
 * the rest null.
 */
package com.syvovik.entity;

/**
 * 货源、线路、订单、保单、广告、活动的列表项与详情。字段名即JSON键，适配器直接读取公有字段。
 */
public class GoodsInfoEntity {
	/**
	 * No constructor sets code or errorCode; they are present only when an instance is populated
	 * outside the constructors.
	 */
	public String code;
	public String errorCode;
	public Info info;
	// 发布货源时的登录凭证
	public String token;
	// 广告请求：广告位 "1" 货源列表, "2" 启动页
	public String position;
	// 广告点击统计
	public String osCode;
	public String userId;
	// 广告
	public String adId;
	public String adSrc;
	public String adHref;
	public String adTitle;
	// 活动
	public String activityHref;
	public String activityTitle;
	public String imgSrc;
	// 货源与线路
	public String startProvince;
	public String startCity;
	public String startArea;
	public String endProvince;
	public String endCity;
	public String endArea;
	public String verified;
	public String coStatusCode;
	public String peStatusCode;
	public String roleId;
	public String driverLen;
	public String driverType;
	public String goodsName;
	public String goodsWeight;
	public String goodsVolume;
	public String goodsPrice;
	public String remarks;
	public String[] labelKey;
	public String[] labelValue;
	public String submitTime;
	public String orderState;
	public String goodsId;
	public String goodsUserId;
	public String phone;
	public String loginName;
	public String name;
	public String habitlineId;
	public String goodsUpdatedNumber;
	public String templeteName;
	public String date;
	// 评论
	public String commentLoginName;
	public String content;
	// 订单
	public String orderId;
	public String orderTime;
	public String dealStatus;
	public String orderStatus;
	public String commentedOn;
	// 保单
	public String orderNo;
	public String state;
	// 账户明细
	public String describe;
	public String dealTime;
	public String money;

	/**
	 * Leaves every field null, for callers that assign fields directly.
	 */
	public GoodsInfoEntity() {
		super();
	}

	// 获取广告
	public GoodsInfoEntity(String position) {
		// Only position is set; token and every other field stay null in this request.
		super();
		this.position = position;
	}

	// 广告点击统计
	public GoodsInfoEntity(String adId, String osCode, String userId) {
		// Parameter order is adId, osCode, userId, which differs from the order the fields are
		// declared in.
		super();
		this.adId = adId;
		this.osCode = osCode;
		this.userId = userId;
	}

	public String getCode() {
		return code;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getStartProvince() {
		return startProvince;
	}

	public String getStartCity() {
		return startCity;
	}

	public String getStartArea() {
		return startArea;
	}

	public String getEndProvince() {
		return endProvince;
	}

	public String getEndCity() {
		return endCity;
	}

	public String getEndArea() {
		return endArea;
	}

	public String getVerified() {
		return verified;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getDriverLen() {
		return driverLen;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsWeight() {
		return goodsWeight;
	}

	public String getGoodsVolume() {
		return goodsVolume;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public String getRemarks() {
		return remarks;
	}

	/**
	 * Hands back the array itself, so writing into it changes this object.
	 */
	public String[] getLabelKey() {
		return labelKey;
	}

	/**
	 * Also the live array, not a copy.
	 */
	public String[] getLabelValue() {
		return labelValue;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsUserId() {
		return goodsUserId;
	}

	public String getPhone() {
		return phone;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getState() {
		return state;
	}
}
