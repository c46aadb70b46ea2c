package com.syvovik.entity;

/**
 * 会员费、保费支付：钱包支付请求、微信预支付请求，以及返回的 code/errorCode。
 */
public class PayVipEntity {
	private String code;
	private String errorCode;
	private String token;
	private String userId;
	private String loginName;
	// 钱包支付
	private String money;// 金额（元）
	private String payPassword;// 支付密码
	private String dealObject;// 5 司机会员, 6 企业会员, 2 保险费用
	private String orderNo;// 保单订单号，会员为空
	// 微信预支付
	private String attach;// 附加数据：dealObject、userId、loginName、orderNo
	private String body;// 商品描述：司机会员/企业会员/保险费用
	private String spbillCreateIp;// 终端IP
	/**
	 * money is in yuan and totalFee in fen. For example, 12.5 yuan is totalFee "1250".
	 */
	private String totalFee;// 金额（分）

	public PayVipEntity() {
		super();
	}

	/**
	 * Wallet payment. The last argument (always "" at the caller) is accepted but not stored.
	 */
	public PayVipEntity(String token, String userId, String loginName,
			String money, String payPassword, String dealObject,
			String orderNo, String spare) {
		super();
		this.token = token;
		this.userId = userId;
		this.loginName = loginName;
		this.money = money;
		this.payPassword = payPassword;
		this.dealObject = dealObject;
		this.orderNo = orderNo;
	}

	// 微信预支付参数
	public PayVipEntity(String token, String userId, String loginName,
			String attach, String body, String spbillCreateIp, String totalFee) {
		super();
		this.token = token;
		this.userId = userId;
		this.loginName = loginName;
		this.attach = attach;
		this.body = body;
		this.spbillCreateIp = spbillCreateIp;
		this.totalFee = totalFee;
	}

	public String getCode() {
		return code;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
