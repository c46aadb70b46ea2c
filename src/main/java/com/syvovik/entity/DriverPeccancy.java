/*
 * Mutable bean for one traffic-violation record, filled and read through its setters and getters.
 * Every value, including points and fine, is held as a String, so callers must parse any number
 * themselves. Being Serializable lets it travel in a Bundle or an Intent extra.
 */
package com.syvovik.entity;

import java.io.Serializable;

/**
 * 一条违章记录：时间、地点、违章行为、违章代码、罚分、罚款、是否处理（"0" 未处理）。
 */
public class DriverPeccancy implements Serializable {
	/**
	 * A fixed value, so serialized copies stay readable while the field layout remains compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String date;
	private String area;
	private String act;
	private String code;
	private String fen;
	private String money;
	private String handled;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFen() {
		return fen;
	}

	public void setFen(String fen) {
		this.fen = fen;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getHandled() {
		return handled;
	}

	public void setHandled(String handled) {
		this.handled = handled;
	}
}
