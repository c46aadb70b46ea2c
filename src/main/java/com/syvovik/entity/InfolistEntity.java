/*
 * Same reply page as Info, without the total count.
 */
package com.syvovik.entity;

import java.util.List;

public class InfolistEntity {
	public String code;
	public String errorCode;
	public List<GoodsInfoEntity> infolist;
	public String start;//起始位置
}
