/*
 * Speaks text aloud by starting a TextToSpeech engine and flushing the queue to speak once
 * initialization succeeds.
 */
package com.syvovik.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * 语音播报
 */
public class VoiceUtil {

	public static void voice(Context context, final String text) {
		// A one-element array lets the listener reach the engine that the constructor is still
		// building.
		final TextToSpeech[] tts = new TextToSpeech[1];
		tts[0] = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					tts[0].speak(text, TextToSpeech.QUEUE_FLUSH, null);
				}
			}
		});
	}
}
