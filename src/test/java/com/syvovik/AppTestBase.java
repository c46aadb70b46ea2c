package com.syvovik;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvovik.server.FreightServer;
import com.syvovik.server.Session;
import com.syvovik.util.MyUtil;
import com.syvovik.util.SharePreferenceUtil;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Tests drive the real screens against the server replacement, started once in-process before any app class reads
 * ConfigUtil's settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so the server starts when the class loads, before any test runs.
	 */
	protected static final FreightServer server = FreightServer.start();

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (replies arrive on loopj's threads). */
	protected static void waitUntil(BooleanSupplier condition) {
		// Polls for up to 15 s of real time in 20 ms steps. The looper is idled each round so
		// callbacks that loopj posts to the main thread can run.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not reached");
	}

	/** Advances the main looper's clock, running what is due (animations, delayed posts). */
	protected static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper's next 100 s and tells whether nothing is left scheduled (no post keeps reposting). */
	protected static boolean settles() {
		advance(100000);
		// getNextScheduledTaskTime is zero only when nothing is left queued.
		return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
	}

	/** Waits until the activity starts another one and launches it as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity consumes the intent, so each started activity is seen once.
		waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!expected.getName().equals(started[0].getComponent().getClassName())) {
			fail("started " + started[0].getComponent().getClassName() + ", expected " + expected.getName());
		}
		// setup() runs create, start and resume with the captured intent.
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	/** The open handles on the app's database file (this process's descriptors). */
	protected static int dbHandles() {
		int n = 0;
		// Reads /proc, so this works only on Linux.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// Descriptors are symlinks, and the canonical path resolves each to the file it
				// opened.
				n += fd.getCanonicalPath().endsWith("syvovik.db") ? 1 : 0;
			} catch (IOException e) {
				// a descriptor closed meanwhile
			}
		}
		return n;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Signs a user in through the replacement and saves the session the way LoginActivity does. */
	protected static Session signIn(String phone, String identity) {
		Session session = server.signIn(phone);
		SharePreferenceUtil.saveUserInfo(context(), session.userId, session.token, session.loginName,
				session.roleId, session.refreshLocationInterval);
		SharePreferenceUtil.saveIdentity(context(), identity);
		return session;
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		click(view);
	}

	/** A user's tap: clears MyUtil's double-tap guard (real clock, 500 ms) first. */
	protected static void click(View view) {
		// Sets the field by name, so renaming lastClickTime in MyUtil breaks every click.
		ReflectionHelpers.setStaticField(MyUtil.class, "lastClickTime", 0L);
		view.performClick();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The visible texts of a view tree, joined by '|'. */
	protected static String visibleText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is not VISIBLE is skipped along with its whole subtree. Buttons are
		// TextViews, so their labels are included.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
