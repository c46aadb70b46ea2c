/*
 * Central constants for the app: web-view page tags, request timeouts, and the URLs of the server
 * endpoints, most of them built by appending an action name to PATH_SERVER. PATH_SERVER and the
 * update, download and lookup URLs read JVM system properties and fall back to a built-in default,
 * so their values are fixed once, when the class is first loaded. Callers read these static fields
 * directly; nothing here sends a request.
 */
package com.syvovik.util;

public class ConfigUtil {

	/**
	 * These five fields are not final, so, unlike the constants below, they can be reassigned at
	 * run time and are not inlined into callers at compile time.
	 */
	public static String KEY_WEBVIEW = "webViewTag";
	public static int WEBVIEW_TAG_MIANZE = 0;
	public static int WEBVIEW_TAG_QUESTION = 1;
	public static int WEBVIEW_TAG_VIP = 10;
	public static int WEBVIEW_TAG_HELP = 4;// 帮助

	/**
	 * timeOut为超时时间,value=5秒
	 */
	public static final int timeOut = 5000;
	/**
	 * A second limit in milliseconds, 2000 ms = 2 s, shorter than timeOut above.
	 */
	public static final int timeOutTestCode = 2000;

	public static final String PATH_SERVER = "https://"
			+ System.getProperty("syvovik.server", "203.0.113.10:7080")
			+ "/mobileapi/";

	// 网站
	public static final String PATH_WEB = "http://www.site.example/";

	public static final String ACTION_TESTCODE = PATH_SERVER
			+ "getvalidationcode"; // 获取验证码

	public static final String ACTION_LOGIN = PATH_SERVER + "login"; // 登录

	public static final String ACTION_QRCODE = PATH_SERVER + "loginbyqrcode"; // 二维码登录

	public static final String ACTION_INSURANCE = PATH_SERVER
			+ "submitinsurance"; // 上传保险

	public static final String ACTION_INSURANCE_DETAIL = PATH_SERVER
			+ "getinsurancebyorderid"; // 订单保险详情

	public static final String ACTION_ADD_LINE = PATH_SERVER
			+ "submithabitline";// 添加常跑路线

	public static final String ACTION_LINE = PATH_SERVER + "gethabitlinelist";// 获取常跑路线

	public static final String ACTION_DELETE_LINE = PATH_SERVER
			+ "deletehabitline";// 删除常跑路线

	public static final String ACTION_GOODS_LINE = PATH_SERVER
			+ "getgoodslistbyline"; // 按路线获取货源列表

	public static final String ACTION_GOODS_DETAIL = PATH_SERVER
			+ "getgoodsinfobygoodsid"; // 货源详情

	public static final String ACTION_CREATE_ORDER = PATH_SERVER
			+ "createorder";

	public static final String ACTION_GET_ORDER = PATH_SERVER + "getorderlist";// 获取自己的订单

	public static final String ACTION_MILEAGE = PATH_SERVER + "getdistance"; // 路程里程

	public static final String ACTION_SEND_GOODS = PATH_SERVER
			+ "submitgoodsnews"; // 发布货源

	public static final String ACTION_DRIVER_LIST = PATH_SERVER
			+ "getdriverlistbyline"; // 按路线获取司机列表

	public static final String ACTION_COMMENT = PATH_SERVER + "submitcomment";// 评论司机

	public static final String ACTION_BUSINESS = PATH_SERVER + "getcommentlist";// 司机评论

	public static final String ACTION_LOCATION = PATH_SERVER
			+ "submitlocation";// 上传地址

	public static final String ACTION_ACTIVITY = PATH_SERVER
			+ "getactivity";// 活动


	public static final String ACTION_GET_MONEY = PATH_SERVER
			+ "getusermoney";// 司机账户

	public static final String ACTION_GET_BILL = PATH_SERVER
			+ "getusermoneyinfo";// 获取账单信息

	public static final String ACTION_GET_BANK = PATH_SERVER
			+ "getuserbankinfo";// 获取银行信息

	public static final String ACTION_UPLOAD_BANK = PATH_SERVER
			+ "submituserbankinfo";// 上传银行信息
	
	public static final String ACTION_VIP_WECHAT = PATH_SERVER + "weixinpaygetparam";// 微信充值
	
	public static final String ACTION_ALREADY_PWD = PATH_SERVER + "getpaypasswordstatus";// 是否设置过密码
	
	public static final String ACTION_SUBMIT_PWD = PATH_SERVER + "submitpaypassword";// 设置密码
	
	public static final String ACTION_VIP_FORGET_PWD = PATH_SERVER + "getvalidationcoderspwd";// 忘记支付密码
	
	public static final String ACTION_VIP_FORGET_NEXT= PATH_SERVER + "checkvalidationcoderspwd";// 忘记支付密码
	
	public static final String ACTION_VIP_FORGET_RESET = PATH_SERVER + "resetpaypassword";// 重置支付密码
	
	public static final String ACTION_OPINION = PATH_SERVER + "submitsuggestion";// 意见
	
	public static final String ACTION_SET_STATE = PATH_SERVER + "getsetstatus";//   获取设置状态


	public static final String ACTION_SET = PATH_SERVER + "setstatus";// 设置
	
	public static final String ACTION_MY_INFO = PATH_SERVER + "getdriverauthinfo";// 获取个人信息
	
	public static final String ACTION_APPROVE_STATE = PATH_SERVER + "getdriverauthstatus";// 查询认证的状态
	
	public static final String ACTION_MY_INFO_PIC = PATH_SERVER + "getdriverauthpic";// 获取个人信息图片
	
	public static final String ACTION_SUBMIT_MYINFO = PATH_SERVER + "submitdriverauth";// 上传个人信息
	
	public static final String ACTION_STATISTICS = PATH_SERVER + "bigdataclickad";// 广告点击统计
	
	public static final String ACTION_TEMPLETE_DETAIL = PATH_SERVER + "gettempletebygoodsid";// 获取选择模板的详情
	
	public static final String ACTION_GOODS_TEMPLETE = PATH_SERVER + "gettempletelist";// 获取货源模板列表
	
	public static final String ACTION_TEMPLETE_DELETE = PATH_SERVER + "deletetemplete";// 删除货源模板
	
	public static final String ACTION_INVITE_CODE = PATH_SERVER + "getrecommendcode";// 邀请码
	
	public static final String ACTION_SUBMIT_INVITE_CODE = PATH_SERVER + "submitrecommendcode";// 提交邀请码
	
	public static final String ACTIVITY_GOODS_LABEL = PATH_SERVER + "submitgoodslabel";// 保存常跑标签
	
	public static final String ACTION_INSURANCE_LIST = PATH_SERVER + "getinsurancelist";// 保险订单列表
	
	/**
	 * Unlike the neighbouring endpoints, this is an absolute address that does not use
	 * PATH_SERVER, so the server property does not change it.
	 */
	public static final String ACTION_MYINFO = "http://portal.site.example";// 个人中心
	
	public static final String ACTION_GETAD = PATH_SERVER + "getad";// 广告图
	
	/**
	 * 密钥：AES
	 */
	public static final String KEY_PASSWORD_AES = "AES_KEY_16_BYTES";
	
	/**
	 * 软件升级地址
	 */
	public static final String UPDATE_PATH = System.getProperty(
			"syvovik.update",
			"http://203.0.113.10:8080/mobileapi/update_app2.html");
	
	/**
	 * 下载
	 */
	public static final String KEY_PATH_DOWN = System.getProperty(
			"syvovik.download", "http://www.site.example/downloads/app.apk");

	/**
	 * 违章查询
	 */
	public static final String PATH_JUHE = System.getProperty("syvovik.juhe",
			"http://v.juhe.cn/wz/query");
	
	/**
	 * A fixed base address that is also independent of PATH_SERVER; unlike UPDATE_PATH,
	 * KEY_PATH_DOWN and PATH_JUHE above, it has no system-property override.
	 */
	public static final String ACTIVITY = "http://www.site.example/html/mobevent/";

}
