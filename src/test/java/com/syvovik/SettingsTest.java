/*
 * Checks the settings screen against the test server: the three switches, the help and terms
 * pages, the download QR code, the update check and sign-out. Switch state lives in the server's
 * user record and is copied into SharePreferenceUtil's set state when SetActivity loads; each tap
 * uploads the flipped value. The tests change the record under the store's lock and read it back
 * through status. Push registration is observed through XGPushManager, speech through
 * ShadowTextToSpeech, and started activities and services through shadows. Where nothing should
 * happen, loops advance the clock for a fixed stretch of wall time before asserting.
 */
package com.syvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syvovik.activity.LoginActivity;
import com.syvovik.activity.LogoActivity;
import com.syvovik.activity.MainActivity;
import com.syvovik.activity.R;
import com.syvovik.activity.SetActivity;
import com.syvovik.activity.WLPWebView;
import com.syvovik.server.Store;
import com.syvovik.service.DownloadService;
import com.syvovik.util.SharePreferenceUtil;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Settings (switches, help and terms, download QR code), the update check and sign out. */
public class SettingsTest extends AppTestBase {

	@Test
	public void switchesLoadFromTheServerAndSaveToIt() {
		signIn("13800071001", "driver");
		Store.User user = server.store().userByPhone("13800071001");
		synchronized (server.store()) {
			// The server starts with sms 0, news 1 and voice 0.
			user.smsStatus = "0";
			user.informationStatus = "1";
			user.voiceStatus = "0";
		}
		// Unregistering first means any registration seen later came from loading the news switch.
		XGPushManager.unregisterPush(context());
		// The reset makes the last TextToSpeech instance the one this screen creates.
		ShadowTextToSpeech.reset();
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		// Waits until the loaded state has reached SharePreferenceUtil.
		waitUntil(() -> "0".equals(SharePreferenceUtil.getSetState(context()).getSmsStatus()));
		assertTrue("news on registers push", XGPushManager.isRegistered());
		assertEquals(R.drawable.close, icon(set, R.id.iv_setWlpSms));
		assertEquals(R.drawable.open, icon(set, R.id.iv_setWlpNews));
		assertEquals(R.drawable.close, icon(set, R.id.iv_setWlpVoice));

		// Turning news off unregisters push, and turning it on registers it again.
		click(set, R.id.iv_setWlpNews);
		waitUntil(() -> "0".equals(status(user, "news")));
		assertFalse(XGPushManager.isRegistered());
		click(set, R.id.iv_setWlpNews);
		waitUntil(() -> "1".equals(status(user, "news")));
		assertTrue(XGPushManager.isRegistered());

		click(set, R.id.iv_setWlpSms);
		waitUntil(() -> "1".equals(status(user, "sms")));

		click(set, R.id.iv_setWlpVoice);
		waitUntil(() -> "1".equals(status(user, "voice")));
		// Switching voice on creates a TextToSpeech.
		waitUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
		// the host's speech engine is ready
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The line is spoken only once onInit is delivered here.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("货运通，配货找车赚钱快", shadowOf(tts).getLastSpokenText());
		assertEquals("1|1|1", status(user, "sms") + "|" + status(user, "news") + "|" + status(user, "voice"));
		assertEquals(R.drawable.open, icon(set, R.id.iv_setWlpSms));
		assertEquals(R.drawable.open, icon(set, R.id.iv_setWlpVoice));

		synchronized (server.store()) {
			user.informationStatus = "0";
		}
		SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get(); // reopened: 1|0|1
		waitUntil(() -> "0".equals(SharePreferenceUtil.getSetState(context()).getInformationStatus()));
		click(again, R.id.iv_setWlpSms); // one tap switches each
		waitUntil(() -> "0".equals(status(user, "sms")));
		click(again, R.id.iv_setWlpNews);
		waitUntil(() -> "1".equals(status(user, "news")));
		click(again, R.id.iv_setWlpVoice);
		waitUntil(() -> "0".equals(status(user, "voice")));

		synchronized (server.store()) { // no settings held: the status reply brings none
			user.smsStatus = null;
			user.informationStatus = null;
			user.voiceStatus = null;
		}
		SetActivity unset = Robolectric.buildActivity(SetActivity.class).setup().get();
		// Null on the server arrives as "" in the stored state.
		waitUntil(() -> "".equals(SharePreferenceUtil.getSetState(context()).getVoiceStatus()));
		// From "", a single tap switches voice on.
		click(unset, R.id.iv_setWlpVoice);
		waitUntil(() -> "1".equals(status(user, "voice")));
		// Advances the clock in 50 ms steps for one second of wall time before checking the icon.
		long end = System.currentTimeMillis() + 1000; // the upload's reply
		while (System.currentTimeMillis() < end) {
			advance(50);
		}
		assertEquals(R.drawable.open, icon(unset, R.id.iv_setWlpVoice));
	}

	@Test
	public void helpTermsAndTheDownloadQrCode() throws Exception {
		signIn("13800071002", "ownerGoods");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		click(set, R.id.rl_setWlpHelp);
		// Each row starts WLPWebView; webPageTitle builds that activity from the intent.
		assertEquals("软件帮助", webPageTitle(set));
		click(set, R.id.rl_setWlpService);
		assertEquals("速达通服务条款", webPageTitle(set));

		click(set, R.id.rl_setWlpDownload);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ImageView code = dialog.getWindow().findViewById(R.id.iv_createCode);
		Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
		// Reads the pixels out so ZXing can decode the code from their luminance.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		assertEquals("http://www.freightapp.example/w/index.html", content);
	}

	@Test
	public void aNewerVersionOffersTheDownloadAndTheSameVersionShowsNothing() {
		signIn("13800071003", "driver");
		// The server advertises 2.0, so both MainActivity's start-up check and the version row
		// offer the update.
		server.setUpdateVersion("2.0");
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			acceptUpdate(main);
			// The reset makes the next dialog the settings screen's own.
			ShadowAlertDialog.reset();
			SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
			click(set, R.id.rl_setWlpVersion);
			acceptUpdate(set);
		} finally {
			// Restoring the version in finally leaves later tests seeing the same version even if
			// a check here fails.
			server.setUpdateVersion("1.0");
		}
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		click(set, R.id.rl_setWlpVersion);
		// Allows two seconds of wall time for a late reply before asserting that no dialog
		// appeared.
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			advance(50);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void signOutClearsTheSessionAndTheNextStartShowsSignIn() {
		signIn("13800071004", "driver");
		SharePreferenceUtil.saveInvite(context(), "A8K2"); // this user's code and certified VIP
		SharePreferenceUtil.saveApproveState(context(), "2", "1", "0", "2", "1", "0", "2030-01-01", "");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		click(set, R.id.btn_setWlpExit);
		Intent login = shadowOf(set).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// CLEAR_TASK removes the signed-in screens beneath sign-in.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals("", SharePreferenceUtil.getSharedUserInfo(context()).getToken());
		assertEquals("", SharePreferenceUtil.getSharedUserInfo(context()).getUserId());
		assertEquals("||", SharePreferenceUtil.getWlpInvite(context()) + "|" // nothing left for the next user
				+ SharePreferenceUtil.getApproveState(context()).getStatusCode() + "|"
				+ SharePreferenceUtil.getApproveState(context()).getPeVip());

		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		Intent next = null;
		// Runs up to 100 steps of 100 ms and stops at the first activity started.
		for (int step = 0; step < 100 && next == null; step++) {
			advance(100);
			next = shadowOf(logo).getNextStartedActivity();
		}
		// With no token left, the splash screen goes to sign-in.
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	// ---------------------------------------------------------------- helpers

	private static String status(Store.User user, String which) {
		// Reads under the same store lock the tests take for their writes. Any which other than
		// sms or news reads voice.
		synchronized (server.store()) {
			return "sms".equals(which) ? user.smsStatus : "news".equals(which) ? user.informationStatus : user.voiceStatus;
		}
	}

	private static int icon(Activity activity, int id) {
		// The switch icons are backgrounds, and the shadow reports the resource each was made
		// from, for comparison with R.drawable.open and close.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static String webPageTitle(Activity from) {
		// Takes the activity the tap started, checks it is WLPWebView, builds it from that intent
		// and returns its title text.
		Intent page = shadowOf(from).getNextStartedActivity();
		assertEquals(WLPWebView.class.getName(), page.getComponent().getClassName());
		return text(Robolectric.buildActivity(WLPWebView.class, page).setup().get().getWindow().getDecorView(),
				R.id.tv_wlpTitle);
	}

	/** Waits for the update dialog of the activity, checks it and taps OK, which starts DownloadService. */
	private static void acceptUpdate(Activity activity) {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String shown = visibleText(dialog.getWindow().getDecorView());
		assertTrue(shown, shown.contains("软件版本：2.0") && shown.contains("文件大小：8.6M"));
		// Draining the queue makes the next service seen the one that the OK button starts.
		while (shadowOf(activity).getNextStartedService() != null) {
			// services started before (LocationService)
		}
		dialog.getWindow().findViewById(R.id.button_ok).performClick();
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		// The dialog closes once OK is tapped.
		assertFalse(dialog.isShowing());
	}
}
