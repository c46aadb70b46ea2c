/*
 * Holds user-account data as plain strings, grouped by the request each constructor serves. Every
 * parameterised constructor fills token, userId and loginName plus one feature's fields, and
 * leaves the rest null until a setter assigns them. The code and errorCode fields are set only
 * through setters, so an instance can carry request data, a reply status, or both. No value is
 * checked or converted here, and each getter returns whatever was last stored, including null.
 */
package com.syvovik.entity;

public class MyInfoEntity {
	/**
	 * Reply status and its message; no constructor sets these two, only setCode and setErrorCode
	 * do.
	 */
	private String code;
	private String errorCode;
	/**
	 * In every parameterised constructor, token, userId and loginName are the first three
	 * arguments; osCode is set by two different constructors.
	 */
	private String token,userId,loginName,picCode,content,osCode;
	
	//司机
	private String driverNum,driverLen,driverLoad,driverType,driverPic,driverLicPic,driverLicImg;
	//货主
	private String name;
	/**
	 * The three status strings are filled together only by the first constructor; the owner
	 * constructor sets voiceStatus alone.
	 */
	private String recommendCode,smsStatus,informationStatus,voiceStatus;
	
	/**
	 * The overloads differ only in how many String arguments they take (4, 5, 6, 7 or 11), so the
	 * argument count selects the form and the caller must keep each list's order. This
	 * notification-settings form leaves name, picCode, content, osCode, recommendCode and all
	 * driver fields null.
	 */
	public MyInfoEntity(String token,String userId,String loginName,String smsStatus,String informationStatus,String voiceStatus){
		this.token = token;
		this.userId = userId;
		this.loginName = loginName;
		this.smsStatus = smsStatus;
		this.informationStatus = informationStatus;
		this.voiceStatus = voiceStatus;
	}
	//货主
	public MyInfoEntity(String token,String userId,String loginName,String recommendCode,String name,String osCode,String voiceStatus){
		this.token = token;
		this.userId = userId;
		this.loginName = loginName;
		this.recommendCode = recommendCode;
		this.name = name;
		this.osCode = osCode;
		this.voiceStatus = voiceStatus;
	}
	//用户头像
	public MyInfoEntity(String token,String userId,String loginName,String picCode){
		this.token = token;
		this.userId = userId;
		this.loginName = loginName;
		this.picCode = picCode;
	}
	//意见
	public MyInfoEntity(String token,String userId,String loginName,String content,String osCode){
		this.token = token;
		this.userId = userId;
		this.loginName = loginName;
		this.content = content;
		this.osCode = osCode;
	}
	
	//司机驾驶信息
	public MyInfoEntity(String token,String userId,String loginName,String name,String driverNum,String driverLen,String driverLoad,String driverType,String driverPic,String driverLicPic,String driverLicImg){
		this.token = token;
		this.userId = userId;
		this.loginName = loginName;
		this.name = name;
		this.driverNum = driverNum;
		this.driverLen = driverLen;
		this.driverLoad = driverLoad;
		this.driverType = driverType;
		this.driverPic = driverPic;
		this.driverLicPic = driverLicPic;
		this.driverLicImg = driverLicImg;
	}
	
	
	/**
	 * Empty instance for filling through setters; every field starts null.
	 */
	public MyInfoEntity() {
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
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getPicCode() {
		return picCode;
	}
	public void setPicCode(String picCode) {
		this.picCode = picCode;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getDriverNum() {
		return driverNum;
	}
	public void setDriverNum(String driverNum) {
		this.driverNum = driverNum;
	}
	public String getDriverLen() {
		return driverLen;
	}
	public void setDriverLen(String driverLen) {
		this.driverLen = driverLen;
	}
	public String getDriverLoad() {
		return driverLoad;
	}
	public void setDriverLoad(String driverLoad) {
		this.driverLoad = driverLoad;
	}
	public String getDriverType() {
		return driverType;
	}
	public void setDriverType(String driverType) {
		this.driverType = driverType;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getOsCode() {
		return osCode;
	}
	public void setOsCode(String osCode) {
		this.osCode = osCode;
	}
	public String getDriverPic() {
		return driverPic;
	}
	public void setDriverPic(String driverPic) {
		this.driverPic = driverPic;
	}
	public String getDriverLicPic() {
		return driverLicPic;
	}
	public void setDriverLicPic(String driverLicPic) {
		this.driverLicPic = driverLicPic;
	}
	public String getDriverLicImg() {
		return driverLicImg;
	}
	public void setDriverLicImg(String driverLicImg) {
		this.driverLicImg = driverLicImg;
	}
	public String getRecommendCode() {
		return recommendCode;
	}
	public void setRecommendCode(String recommendCode) {
		this.recommendCode = recommendCode;
	}
	public String getSmsStatus() {
		return smsStatus;
	}
	public void setSmsStatus(String smsStatus) {
		this.smsStatus = smsStatus;
	}
	public String getInformationStatus() {
		return informationStatus;
	}
	public void setInformationStatus(String informationStatus) {
		this.informationStatus = informationStatus;
	}
	public String getVoiceStatus() {
		return voiceStatus;
	}
	public void setVoiceStatus(String voiceStatus) {
		this.voiceStatus = voiceStatus;
	}
	
	
}
