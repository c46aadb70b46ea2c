/*
 * Mutable holder for the text, link and image location of one share, filled through setters; any
 * value never set stays null.
 */
package com.syvovik.entity;

/**
 * 分享内容：文字、链接、图片地址。
 */
public class ShareModel {
	private String text;
	private String url;
	private String imageUrl;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
