// Stand-in for Tencent XG push's XGPushManager, not the real SDK: there is no push service here.
// registerPush marks this device registered and answers onSuccess with its device token;
// unregisterPush marks it unregistered; setTag/deleteTag keep the device's set of tags.
// isRegistered() and getTags() let tests observe that state; nothing else changes it.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {

	private static final String TOKEN = UUID.randomUUID().toString().replace("-", "")
			+ Long.toHexString(System.nanoTime());
	private static final Set<String> TAGS = new LinkedHashSet<String>();
	private static boolean registered;

	public static synchronized void registerPush(Context context, XGIOperateCallback callback) {
		registered = true;
		if (callback != null) {
			callback.onSuccess(TOKEN, 0);
		}
	}

	public static synchronized void unregisterPush(Context context) {
		registered = false;
	}

	public static synchronized void setTag(Context context, String tagName) {
		TAGS.add(tagName);
	}

	public static synchronized void deleteTag(Context context, String tagName) {
		TAGS.remove(tagName);
	}

	public static synchronized boolean isRegistered() {
		return registered;
	}

	public static synchronized Set<String> getTags() {
		return Collections.unmodifiableSet(new LinkedHashSet<String>(TAGS));
	}
}
