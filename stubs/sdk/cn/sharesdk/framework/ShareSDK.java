// Stand-in for the ShareSDK (Mob) entry point, not the real SDK: there is no sharing service here.
// initSDK does nothing; getPlatform hands out a Platform of the given name (see Platform).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
