/*
 * Checks where each launch screen leads under Robolectric. The splash takes the splash ad and the
 * user's settings from the server, saves them to preferences and then opens the ad, sign-in or
 * main screen. The ad screen moves on to the guide or is skipped, and the guide pages through to
 * sign-in.
 */
package com.syvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.syvovik.activity.LeadActivity;
import com.syvovik.activity.LoginActivity;
import com.syvovik.activity.LogoActivity;
import com.syvovik.activity.LogoAdActivity;
import com.syvovik.activity.MainActivity;
import com.syvovik.activity.R;
import com.syvovik.server.Store;
import com.syvovik.util.SharePreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Splash, splash ad and guide (LogoActivity, LogoAdActivity, LeadActivity). */
public class LaunchTest extends AppTestBase {

	@After
	public void noSplashAd() {
		// Ads of kind 2 set by one test would otherwise reach the next test's splash.
		server.clearAds("2");
	}

	private static LogoActivity splash() {
		return Robolectric.buildActivity(LogoActivity.class).setup().get();
	}

	/**
	 * A splash after one that saw the condition hold. Robolectric runs a splash's second within its own setup, so the
	 * replies of that launch may come after its end; the next launch reads what they saved.
	 */
	private static LogoActivity splashAfter(BooleanSupplier replied) {
		splash();
		waitUntil(replied);
		// Drops the screens started by the first launch, so next() checks only the second launch.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return splash();
	}

	@Test
	public void splashWithoutAdClearsTheSavedAdAndOpensSignIn() {
		// There is an old saved ad but none on the server, so the splash empties the saved value
		// and goes to sign-in.
		SharePreferenceUtil.saveAd(context(), "http://old.example/ad.png");
		LogoActivity logo = splashAfter(() -> "".equals(SharePreferenceUtil.getWlpAd(context())));
		advance(1000);
		next(logo, LoginActivity.class);
	}

	@Test
	public void signedInSplashWithoutAdOpensMain() {
		signIn("13900000001", "driver");
		LogoActivity logo = splash();
		waitUntil(() -> "1|1|0".equals(SharePreferenceUtil.getSetState(context()).getSmsStatus() + "|"
				+ SharePreferenceUtil.getSetState(context()).getInformationStatus() + "|"
				+ SharePreferenceUtil.getSetState(context()).getVoiceStatus())); // the server's settings
		advance(1000);
		next(logo, MainActivity.class);
	}

	@Test
	public void splashAdIsSavedShownAndFollowedByTheGuide() {
		server.setAds("2", Arrays.asList(new Store.Ad("201", "splash-1.png", "ad-201.html", "开业")));
		// The saved address is the server's file URL for the ad picture, so it ends with
		// /files/splash-1.png.
		LogoActivity logo = splashAfter(() -> SharePreferenceUtil.getWlpAd(context()).endsWith("/files/splash-1.png"));
		advance(1000);
		LogoAdActivity ad = next(logo, LogoAdActivity.class);
		ImageView image = (ImageView) ad.findViewById(R.id.iv_logoAd);
		// Waits for a decoded bitmap more than one pixel wide, loaded from the saved address.
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 1);
		// Left alone for 2000 ms, the ad screen moves on by itself to the guide.
		advance(2000);
		next(ad, LeadActivity.class);
	}

	@Test
	public void skippingTheAdOpensSignInOrMain() {
		SharePreferenceUtil.saveAd(context(), server.baseUrl() + "/files/splash-1.png");
		// Skipping goes to sign-in when there is no session and to the main screen once signed in.
		LogoAdActivity ad = Robolectric.buildActivity(LogoAdActivity.class).setup().get();
		click(ad, R.id.btn_logoAd);
		next(ad, LoginActivity.class);

		signIn("13900000002", "ownerGoods");
		ad = Robolectric.buildActivity(LogoAdActivity.class).setup().get();
		click(ad, R.id.btn_logoAd);
		next(ad, MainActivity.class);
	}

	@Test
	public void guidePagesThroughFourPagesThenSignIn() {
		LeadActivity lead = Robolectric.buildActivity(LeadActivity.class).setup().get();
		ViewPager pager = (ViewPager) lead.findViewById(R.id.vg_leader);
		assertEquals(4, pager.getAdapter().getCount());
		// The adapter's pages are read by reflection from its field vp_kZhuYeListViewPager; four
		// distinct background colours prove four distinct pages.
		List<View> pages = ReflectionHelpers.getField(pager.getAdapter(), "vp_kZhuYeListViewPager");
		Set<Integer> colours = new HashSet<Integer>();
		for (View page : pages) {
			colours.add(((ColorDrawable) page.getBackground()).getColor());
		}
		assertEquals(4, colours.size());
		// From the last page the sign-in button opens LoginActivity.
		pager.setCurrentItem(3);
		assertTrue(pager.getCurrentItem() == 3);
		click(lead, R.id.btn_leadLogin);
		next(lead, LoginActivity.class);
	}
}
