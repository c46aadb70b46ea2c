/*
 * Immutable name and code pair used at every region level; it has no setters.
 */
package com.syvovik.entity;

/**
 * 省、市、区县：名称与编码（getId 返回编码）。
 */
public class Province {
	private String name;
	private String code;

	public Province(String name, String code) {
		super();
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return code;
	}
}
