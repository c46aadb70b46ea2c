/*
 * Reply page of GoodsInfoEntity items with status codes, start position and total.
 */
package com.syvovik.entity;

import java.util.List;

public class Info {
	public String code;
	public String errorCode;
	public List<GoodsInfoEntity> infolist;
	public String start;// 起始位置
	public String total;
}
