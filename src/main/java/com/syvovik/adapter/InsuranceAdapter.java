/*
 * Inherits all behaviour from GrideViewAdapter; only the type differs, so each string still gets
 * one text cell.
 */
package com.syvovik.adapter;

import android.content.Context;

import java.util.List;

/**
 * 投保包装单位下拉框（箱/吨）：与省份网格同样的单元格，下拉项也用它。
 */
public class InsuranceAdapter extends GrideViewAdapter {

	public InsuranceAdapter(Context context, List<String> list) {
		super(context, list);
	}
}
