/*
 * Exercises the pay screen and the pay-password screens against the test server. It calls
 * endpoints directly through InsuranceTest.post, both to set up passwords and to check afterwards
 * what the server holds. Money is seeded in fen with addMoney and read back as balanceFen, while
 * the endpoints and bills use yuan, so 72000 fen pays a 720.00 VIP. payScreen builds
 * PayVipActivity from its three extras, and payWithPassword walks both 确认支付 steps. Each test then
 * waits on a toast, a dialog or the activity finishing, and confirms the balance and VIP status.
 */
package com.syvovik;

import static com.syvovik.InsuranceTest.post;
import static com.syvovik.InsuranceTest.submitPolicy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.syvovik.activity.ForgetVipPwdActivity;
import com.syvovik.activity.PayVipActivity;
import com.syvovik.activity.R;
import com.syvovik.activity.SetPwdActivity;
import com.syvovik.activity.wxapi.WXPayEntryActivity;
import com.syvovik.server.Session;
import com.syvovik.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

/** Paying VIP or a premium from the wallet or WeChat, and the pay password (set, change, forgot). */
public class PaymentTest extends AppTestBase {

	@Test
	public void vipIsPaidFromTheWalletAndOpensMembership() throws Exception {
		Session s = signIn("15500051001", "driver");
		// An empty oldPassword sets a first pay password directly through the endpoint.
		post("submitpaypassword", s, "oldPassword", "", "newPassword", "pay123");
		// 72000 + 360000 fen covers the 720.00 driver VIP and the 3600.00 company VIP and leaves
		// exactly 0.
		server.addMoney(s.userId, 72000 + 360000);
		// With nothing chosen, the screen pays the driver VIP.
		PayVipActivity driver = payScreen("vip", null, null);
		payWithPassword(driver, "pay123");
		waitUntil(driver::isFinishing);
		assertEquals("恭喜您，支付成功", toast());

		PayVipActivity company = payScreen("vip", null, null);
		click(company, R.id.ll_vipCompany);
		click(company, R.id.btn_payVip);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("开通企业VIP|¥3600|取消|确认支付|", visibleText(dialog.getWindow().getDecorView()));
		((EditText) dialog.findViewById(R.id.et_vipPwd)).setText("pay123");
		click(dialog.findViewById(R.id.tv_dialogVipPaySure));
		waitUntil(company::isFinishing);

		JsonObject state = post("getdriverauthstatus", s);
		String nextYear = String.valueOf(LocalDate.now().getYear() + 1);
		assertEquals("1|1", state.get("peVip").getAsString() + "|" + state.get("coVip").getAsString());
		// Both memberships run out in the next calendar year.
		assertTrue(state.get("peVipOverdueTime").getAsString().startsWith(nextYear));
		assertTrue(state.get("coVipOverdueTime").getAsString().startsWith(nextYear));
		Store.User user = server.store().userById(s.userId);
		// 432000 fen minus 72000 minus 360000 leaves 0.
		assertEquals(0, user.balanceFen);
		// Bills are listed newest first.
		assertEquals("开通企业VIP -3600.00, 开通司机VIP -720.00", user.bills.get(0).describe + " "
				+ user.bills.get(0).money + ", " + user.bills.get(1).describe + " " + user.bills.get(1).money);
	}

	@Test
	public void noPayPasswordLeadsToSettingOne() {
		Session s = signIn("15500051002", "driver");
		// The wallet holds enough for the VIP, so only the missing password stops the payment.
		server.addMoney(s.userId, 72000);
		PayVipActivity pay = payScreen("vip", null, null);
		payWithPassword(pay, "");
		waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)); // past 正在进行支付
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有设置支付密码，是否去设置?", shadowOf(dialog).getMessage().toString());
		// The pdPay progress dialog is closed before the prompt appears.
		assertFalse(ReflectionHelpers.<Dialog>getField(pay, "pdPay").isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SetPwdActivity set = next(pay, SetPwdActivity.class);
		// whichOne "vip" is passed through to SetPwdActivity.
		assertEquals("vip", set.getIntent().getStringExtra("whichOne"));
		setPasswords(set, "", "abc123", "abc123");
		waitUntil(set::isFinishing);
		assertEquals("支付密码设置成功", toast());
		assertEquals(72000, server.store().userById(s.userId).balanceFen); // nothing paid
	}

	@Test
	public void wrongPayPasswordOffersRetryOrForgot() throws Exception {
		Session s = signIn("15500051003", "driver");
		post("submitpaypassword", s, "oldPassword", "", "newPassword", "pay123");
		server.addMoney(s.userId, 72000);
		PayVipActivity pay = payScreen("vip", null, null);
		payWithPassword(pay, "pay124");
		// The password dialog has no tv_dialogLowFifty, so this waits until the error dialog
		// becomes the latest dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogLowFifty) != null);
		Dialog wrong = ShadowDialog.getLatestDialog();
		assertEquals("支付密码错误，请重试|重试|忘记密码|", visibleText(wrong.getWindow().getDecorView()));
		assertFalse(ReflectionHelpers.<Dialog>getField(pay, "pdPay").isShowing());
		click(wrong.findViewById(R.id.tv_dialogCallCancel)); // 重试: the password dialog again
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again.isShowing());
		((EditText) again.findViewById(R.id.et_vipPwd)).setText("pay125");
		// A second wrong password brings the error dialog back.
		click(again.findViewById(R.id.tv_dialogVipPaySure));
		// Waits until the latest dialog is an error dialog again before tapping 忘记密码.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogCallSure) != null);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogCallSure)); // 忘记密码
		next(pay, ForgetVipPwdActivity.class);
		// Neither attempt took money or opened the VIP.
		assertEquals(72000, server.store().userById(s.userId).balanceFen);
		assertEquals("0", post("getdriverauthstatus", s).get("peVip").getAsString());
	}

	@Test
	public void shortBalanceIsRefusedAndTakesNothing() throws Exception {
		Session s = signIn("15500051004", "driver");
		post("submitpaypassword", s, "oldPassword", "", "newPassword", "pay123");
		PayVipActivity pay = payScreen("vip", null, null);
		payWithPassword(pay, "pay123"); // a wallet starts empty
		waitUntil(() -> "余额不足，请先充值".equals(toast()));
		assertFalse(ReflectionHelpers.<Dialog>getField(pay, "pdPay").isShowing());
		// 71999 fen is 719.99, one fen short of the 720.00 VIP.
		server.addMoney(s.userId, 71999);
		// A 720.01 policy is likewise out of reach.
		String orderNo = submitPolicy(s, "720.01");
		// Both direct wallet payments answer code 2, and the checks below show that neither
		// changed anything.
		assertEquals("2", post("getusermoney", s, "money", "720", "payPassword", "pay123", "dealObject", "5")
				.get("code").getAsString());
		assertEquals("2", post("getusermoney", s, "money", "720.01", "payPassword", "pay123", "dealObject", "2",
				"orderNo", orderNo).get("code").getAsString());
		assertFalse(pay.isFinishing());
		assertEquals(71999, server.store().userById(s.userId).balanceFen);
		assertEquals("0", post("getdriverauthstatus", s).get("peVip").getAsString());
		// The policy's startDate stays empty.
		assertEquals("", post("getinsurancebyorderid", s, "orderNo", orderNo).get("startDate").getAsString());
	}

	@Test
	public void wechatGetsTheOrdersParametersAndAnswersUnpaid() throws Exception {
		Session s = signIn("15500051005", "ownerGoods");
		String orderNo = submitPolicy(s, "19.99");
		PayVipActivity pay = payScreen("insurance", "19.99", orderNo);
		click(pay, R.id.rl_payWechat);
		click(pay, R.id.btn_payVip);
		// 19.99 becomes 1999.
		assertEquals("1999", ReflectionHelpers.getField(pay, "vipMoney")); // the order's total_fee, in fen
		WXPayEntryActivity result = next(pay, WXPayEntryActivity.class);
		assertEquals("正常调起支付", toast());
		assertFalse(result.isFinishing()); // errCode -2: the result page stays
		assertTrue(visibleText(result.getWindow().getDecorView()).contains("支付未完成"));
		click(result, R.id.btn_orderDelete);
		assertTrue(result.isFinishing());
		// Leaving the result page keeps the policy unpaid.
		assertEquals("", post("getinsurancebyorderid", s, "orderNo", orderNo).get("startDate").getAsString());
		// Asks the parameter endpoint directly for a 360000 fen company VIP. attach is a quoted
		// list of fields, with orderNo given as the text null.
		JsonObject params = post("weixinpaygetparam", s, "attach", "'dealObject':'6','userId':'" + s.userId
				+ "','loginName':'" + s.loginName + "','orderNo':'null'", "body", "企业会员", "totalFee", "360000");
		assertEquals("0|Sign=WXPay", params.get("code").getAsString() + "|" + params.get("package").getAsString());
		// Fetching the parameters alone does not open the VIP.
		assertEquals("0", post("getdriverauthstatus", s).get("coVip").getAsString());
	}

	@Test
	public void forgottenPayPasswordIsResetAfterTheCode() throws Exception {
		Session s = signIn("15500051006", "driver");
		post("submitpaypassword", s, "oldPassword", "", "newPassword", "old123");
		// A reset is refused until a phone code has been checked.
		assertEquals("请先通过手机验证码验证", post("resetpaypassword", s, "oldPassword", "", "newPassword", "new456")
				.get("errorCode").getAsString());
		ForgetVipPwdActivity forget = Robolectric.buildActivity(ForgetVipPwdActivity.class).setup().get();
		click(forget, R.id.btn_loginTestCode);
		waitUntil(() -> text(forget.getWindow().getDecorView(), R.id.btn_loginTestCode).endsWith("秒"));
		// A wrong code goes in first, chosen to differ from the real one: 1111 if the real code is
		// 0000, otherwise 0000.
		String code = server.lastCode(s.loginName);
		((EditText) forget.findViewById(R.id.et_loginTestCode)).setText(code.equals("0000") ? "1111" : "0000");
		click(forget, R.id.btn_login);
		waitUntil(() -> "验证码错误".equals(toast()));
		((EditText) forget.findViewById(R.id.et_loginTestCode)).setText(code);
		click(forget, R.id.btn_login);
		SetPwdActivity set = next(forget, SetPwdActivity.class);
		// Once the code passes, the old-password row is hidden.
		assertEquals(View.GONE, set.findViewById(R.id.rl_setOldPwd).getVisibility());
		setPasswords(set, "", "new456", "new456");
		waitUntil(set::isFinishing);
		assertEquals("支付密码设置成功", toast());
		// The old password now fails with 1100, while the new one passes the password check and
		// stops at the empty balance, which shows the reset replaced it.
		assertEquals("1100", post("getusermoney", s, "payPassword", "old123", "dealObject", "5").get("code")
				.getAsString());
		assertEquals("余额不足，请先充值", post("getusermoney", s, "payPassword", "new456", "dealObject", "5")
				.get("errorCode").getAsString());

		ForgetVipPwdActivity voice = Robolectric.buildActivity(ForgetVipPwdActivity.class).setup().get();
		click(voice, R.id.tv_loginCodeHint); // the voice code (asked of the sign-in code endpoint) serves too
		waitUntil(() -> "语音验证码发送成功".equals(toast()));
		assertTrue("the code screens leave nothing running", settles());
		// The voice code passes the same check endpoint.
		assertEquals("0", post("checkvalidationcoderspwd", s, "valiCode", server.lastCode(s.loginName))
				.get("code").getAsString());
	}

	@Test
	public void payPasswordIsSetThenChangedWithTheOldOne() {
		signIn("15500051007", "driver");
		SetPwdActivity first = Robolectric.buildActivity(SetPwdActivity.class, new Intent().putExtra("whichOne", ""))
				.setup().get();
		// already turns "no" once the screen learns that no password exists, and the old-password
		// row stays hidden.
		waitUntil(() -> "no".equals(ReflectionHelpers.getField(first, "already")));
		assertEquals(View.GONE, first.findViewById(R.id.rl_setOldPwd).getVisibility());
		setPasswords(first, "", "abc123", "abc124");
		assertEquals("两次密码输入不一样，请重新输入", toast());
		// Five characters fall below the six-character minimum.
		setPasswords(first, "", "abc12", "abc12");
		assertEquals("请填写最少6位最多20位新密码", toast());
		setPasswords(first, "", "abc123", "abc123");
		waitUntil(first::isFinishing);
		assertEquals("支付密码设置成功", toast());

		SetPwdActivity change = Robolectric.buildActivity(SetPwdActivity.class, new Intent().putExtra("whichOne", ""))
				.setup().get();
		// already is now "yes", so the old-password row shows and its length is checked as well.
		waitUntil(() -> "yes".equals(ReflectionHelpers.getField(change, "already")));
		assertEquals(View.VISIBLE, change.findViewById(R.id.rl_setOldPwd).getVisibility());
		setPasswords(change, "abc12", "xyz789", "xyz789");
		assertEquals("请填写最少6位最多20位的新密码/旧密码", toast());
		// A wrong old password keeps the screen open.
		setPasswords(change, "abc124", "xyz789", "xyz789");
		waitUntil(() -> "原支付密码错误".equals(toast()));
		assertFalse(change.isFinishing());
		setPasswords(change, "abc123", "xyz789", "xyz789");
		waitUntil(change::isFinishing);
		assertEquals("支付密码修改成功", toast());
	}

	// ---------------------------------------------------------------- helpers

	private static PayVipActivity payScreen(String whichPay, String howmuch, String orderNo) {
		// Extras that are not needed go in as null; the VIP tests pass no amount or order.
		return Robolectric.buildActivity(PayVipActivity.class, new Intent().putExtra("whichPay", whichPay)
				.putExtra("howmuch", howmuch).putExtra("orderNo", orderNo)).setup().get();
	}

	/** 确认支付, then the password dialog's 确认支付 with the password. */
	static void payWithPassword(PayVipActivity pay, String password) {
		// The first tap opens the password dialog, which is then the latest dialog.
		click(pay, R.id.btn_payVip);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_vipPwd)).setText(password);
		click(dialog.findViewById(R.id.tv_dialogVipPaySure));
	}

	/**
	 * All three fields are set on every call, so text from an earlier attempt never carries over.
	 */
	private static void setPasswords(SetPwdActivity set, String old, String first, String second) {
		((EditText) set.findViewById(R.id.et_setPwdOld)).setText(old);
		((EditText) set.findViewById(R.id.et_setPwdNew)).setText(first);
		((EditText) set.findViewById(R.id.et_setPwdNewSure)).setText(second);
		click(set, R.id.btn_setSubmit);
	}

	private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog dialog) {
		// Returns the ShadowAlertDialog, whose getMessage the no-password test reads.
		return org.robolectric.Shadows.shadowOf(dialog);
	}
}
