// Stand-in for Mob's UIHandler (ShareSDK tools), not the real SDK: sendMessage posts the message
// to the main looper, where callback.handleMessage(msg) runs.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

	public static boolean sendMessage(final Message msg, final Handler.Callback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.handleMessage(msg);
			}
		});
		return true;
	}
}
