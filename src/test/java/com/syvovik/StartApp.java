/*
 * Walks the app's start-up chain from LogoActivity. For each screen it polls for the next activity
 * that screen starts, prints the screen's visible text, and saves a PNG of it under target/start.
 * It then builds the started activity from the captured intent and repeats the process. The walk
 * stops at the first screen that starts nothing within its polling window.
 */
package com.syvovik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.syvovik.activity.LogoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README): runs the server replacement, launches LogoActivity under Robolectric, follows the screens the
 * app opens by itself, prints each one and writes a screenshot of each to target/start/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		File dir = new File("target/start");
		dir.mkdirs();
		System.out.println("server replacement at " + server.baseUrl());
		Activity current = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// n counts screens from 1. It appears in the printout and as the prefix of each screenshot
		// name, so the files sort in the order the screens opened.
		for (int n = 1; current != null; n++) {
			Intent started = null;
			// Up to 60 rounds of advance(100) plus a real 20 ms sleep give threads outside the
			// main looper time to reply. That is about 1.2 s of real time per screen before the
			// walk ends.
			for (int step = 0; step < 60 && started == null; step++) {
				advance(100);
				Thread.sleep(20);
				started = shadowOf(current).getNextStartedActivity();
			}
			show(current, n, dir);
			if (started == null) {
				break;
			}
			// The activity is built with the captured intent, so extras the previous screen put
			// into it reach the next one.
			Class<? extends Activity> next = Class.forName(started.getComponent().getClassName())
					.asSubclass(Activity.class);
			current = Robolectric.buildActivity(next, started).setup().get();
		}
	}

	private static void show(Activity activity, int n, File dir) throws Exception {
		View root = activity.getWindow().getDecorView();
		String name = activity.getClass().getSimpleName();
		System.out.println("screen " + n + ": " + name + "  [" + visibleText(root) + "]");
		// An unmeasured decor view has width or height 0, which createBitmap rejects, so 480 by
		// 800 is used instead.
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(dir, n + "-" + name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot " + file.getPath());
	}
}
