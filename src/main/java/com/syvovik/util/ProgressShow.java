/*
 * Builds a cancelable spinner ProgressDialog carrying the given message.
 */
package com.syvovik.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressShow {
	public static ProgressDialog progress(Context context, String msg) {
		// 实例化
		ProgressDialog mypDialog = new ProgressDialog(context);
		// 设置进度条风格，风格为圆形，旋转的
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 提示信息
		mypDialog.setMessage(msg);
		// 设置ProgressDialog 的进度条是否不明确
		mypDialog.setIndeterminate(false);
		// 设置ProgressDialog 是否可以按退回按键取消
		mypDialog.setCancelable(true);
		
		// Returned without being shown; the caller must call show() and later dismiss() it.
		return mypDialog;
	}
}
