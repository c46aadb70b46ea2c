package com.syvovik.entity;

/**
 * 钱包：支付密码、账单分页请求，以及银行卡、密码状态的返回。
 */
public class WalletEntity {
	private String code;
	private String errorCode;
	private String token;
	private String userId;
	private String loginName;
	/**
	 * Both are text. For example, s_i "20" with count "10" asks for the third page of ten.
	 */
	private String s_i;// 起始位置
	private String count;// 每次获取信息条数
	// 支付密码
	private String oldPassword;
	private String newPassword;
	private String statusCode;// 0 未设置支付密码, 1 已设置
	// 银行卡
	private String bank;
	private String card;
	private String name;

	public WalletEntity() {
		super();
	}

	// 设置/重置支付密码，未设过密码时 oldPassword 为 ""
	public WalletEntity(String token, String userId, String loginName,
			String oldPassword, String newPassword) {
		super();
		this.token = token;
		this.userId = userId;
		this.loginName = loginName;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	/**
	 * Paged bill request: s_i is the start offset and count is the page size. The last two
	 * arguments (always "" at the caller) are accepted but not stored.
	 */
	public WalletEntity(String token, String userId, String loginName,
			String s_i, String count, String spare1, String spare2) {
		super();
		this.token = token;
		this.userId = userId;
		this.loginName = loginName;
		this.s_i = s_i;
		this.count = count;
	}

	// 添加/修改银行卡：bank 为银行编码（银行列表中的位置+1）
	public WalletEntity(String token, String userId, String loginName,
			String bank, String card, String name) {
		super();
		this.token = token;
		this.userId = userId;
		this.loginName = loginName;
		this.bank = bank;
		this.card = card;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getBank() {
		return bank;
	}

	public String getCard() {
		return card;
	}

	public String getName() {
		return name;
	}
}
