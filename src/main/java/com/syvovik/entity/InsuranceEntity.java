/*
 * Serves three roles through one set of private fields: the four-argument constructor builds a
 * policy-detail request keyed by orderNo, the twelve-argument one builds a purchase request, and
 * the no-argument one leaves everything null for a reply. Only getters exist, so nothing in the
 * class changes a field after construction.
 */
package com.syvovik.entity;

/**
 * 货运险：投保请求、保单详情请求，以及保单详情的返回。
 */
public class InsuranceEntity {
	private String code;
	private String errorCode;
	private String token;
	private String userId;
	private String loginName;
	private String orderNo;// 订单号
	private String startSite;// 出发城市编码
	private String endSite;// 目的城市编码
	private String transrNo;// 车牌号
	private String amountCount;// 投保金额（万元）
	private String premiumCount;// 保费（元）
	private String cargoSort;// 01 一类货品, 02 二类货品
	private String packQuantity;// 包装数量+单位，如 "10箱"
	private String invoiceNo;// 运单/发票号
	private String mainKindCode;// 021E01 基本险, 021E02 综合险, 021E03 综合险+附加险
	private String startDate;// 保险起期，空为未支付
	private String endDate;// 保险止期

	/**
	 * No constructor sets code, errorCode, startDate or endDate, so those reply values appear only
	 * on an instance populated outside the constructors.
	 */
	public InsuranceEntity() {
		super();
	}

	// 保单详情
	public InsuranceEntity(String token, String userId, String loginName,
			String orderNo) {
		// Only these four are set; every purchase field stays null in a detail request.
		super();
		this.token = token;
		this.userId = userId;
		this.loginName = loginName;
		this.orderNo = orderNo;
	}

	// 投保
	public InsuranceEntity(String token, String userId, String loginName,
			String startSite, String endSite, String transrNo,
			String amountCount, String premiumCount, String cargoSort,
			String packQuantity, String invoiceNo, String mainKindCode) {
		// orderNo is not among the parameters, so a purchase request carries no order number.
		super();
		this.token = token;
		this.userId = userId;
		this.loginName = loginName;
		this.startSite = startSite;
		this.endSite = endSite;
		this.transrNo = transrNo;
		this.amountCount = amountCount;
		this.premiumCount = premiumCount;
		this.cargoSort = cargoSort;
		this.packQuantity = packQuantity;
		this.invoiceNo = invoiceNo;
		this.mainKindCode = mainKindCode;
	}

	public String getCode() {
		return code;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getStartSite() {
		return startSite;
	}

	public String getEndSite() {
		return endSite;
	}

	public String getTransrNo() {
		return transrNo;
	}

	public String getAmountCount() {
		return amountCount;
	}

	public String getPremiumCount() {
		return premiumCount;
	}

	public String getCargoSort() {
		return cargoSort;
	}

	public String getMainKindCode() {
		return mainKindCode;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}
}
