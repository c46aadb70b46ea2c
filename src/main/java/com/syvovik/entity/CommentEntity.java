/*
 * Holds one rating submission. Every field is set once by the constructor and none has an
 * accessor, so an instance is complete at creation and nothing in the class changes it afterwards.
 */
package com.syvovik.entity;

/**
 * 提交评论：评价人对订单中货主的评分与内容。
 */
public class CommentEntity {
	private String token;
	private String loginName;
	private String goodsUserId;// 被评价人
	private String userId;// 评价人
	private String commentLoginName;// 评价人账号
	private String carNumber;// 车牌号
	private String name;// 被评价人名称
	private String content;
	private String commentStar;// 星级
	private String submitTime;// 评价时间
	private String orderId;

	/**
	 * Arguments follow field order, and all are Strings, so swapped neighbours compile silently;
	 * goodsUserId is the one rated, userId the one rating.
	 */
	public CommentEntity(String token, String loginName, String goodsUserId,
			String userId, String commentLoginName, String carNumber,
			String name, String content, String commentStar,
			String submitTime, String orderId) {
		super();
		this.token = token;
		this.loginName = loginName;
		this.goodsUserId = goodsUserId;
		this.userId = userId;
		this.commentLoginName = commentLoginName;
		this.carNumber = carNumber;
		this.name = name;
		this.content = content;
		this.commentStar = commentStar;
		this.submitTime = submitTime;
		this.orderId = orderId;
	}
}
