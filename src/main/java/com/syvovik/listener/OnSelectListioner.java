/*
 * Implementers decide per position whether deletion is allowed, and handle the delete and back
 * actions.
 */
package com.syvovik.listener;

/**
 * 线路条目按钮的回调：是否可删除、返回、删除第 position 条。
 */
public interface OnSelectListioner {
	boolean isCandelete(int position);

	void onBack();

	void onDelete(int position);
}
