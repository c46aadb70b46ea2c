// Stand-in for the iFlytek speech SDK's SpeechUtility, not the real SDK: there is no iFlytek
// service here; createUtility only keeps the parameters it was given.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private final String params;

	private SpeechUtility(String params) {
		this.params = params;
	}

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility(params);
	}
}
