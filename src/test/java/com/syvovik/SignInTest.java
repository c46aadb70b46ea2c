/*
 * Drives sign-in and identity choice under Robolectric against the base class's server. askCode
 * types a phone number, taps the code button, waits for the button's countdown label, and then
 * reads the code the server recorded for that number; the tests then type it, or a different one,
 * into the code field. The identity tests sign in through the base class instead. They pick an
 * identity row, then check MainActivity's bottom tabs and read its private fragment fields by
 * reflection.
 */
package com.syvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.syvovik.activity.IdentityChangeActivity;
import com.syvovik.activity.LoginActivity;
import com.syvovik.activity.MainActivity;
import com.syvovik.activity.R;
import com.syvovik.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Sign in (LoginActivity) and choosing an identity (IdentityChangeActivity → MainActivity's tabs). */
public class SignInTest extends AppTestBase {

	/**
	 * setup() takes LoginActivity through create, start and resume, so its views exist before the
	 * tests call findViewById on them.
	 */
	private static LoginActivity login() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void type(LoginActivity login, int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	private static String askCode(LoginActivity login, String phone) {
		type(login, R.id.et_loginPhone, phone);
		click(login, R.id.btn_loginTestCode);
		// A label ending in 秒 marks the countdown as started. The code is read only after that, so
		// lastCode cannot return a value from before this request.
		waitUntil(() -> text(login.getWindow().getDecorView(), R.id.btn_loginTestCode).endsWith("秒"));
		return server.lastCode(phone);
	}

	@Test
	public void signInWithTheSmsCodeSavesTheSessionAndOpensTheIdentityChoice() {
		LoginActivity login = login();
		String code = askCode(login, "13700000001");
		// Four characters matches the code length the screen itself demands, as
		// phoneAndCodeAreCheckedBeforeAnyRequest shows.
		assertEquals(4, code.length());
		type(login, R.id.et_loginTestCode, code);
		click(login, R.id.btn_login);
		next(login, IdentityChangeActivity.class);
		assertTrue("the code screen leaves nothing running", settles());
		assertEquals("13700000001", SharePreferenceUtil.getSharedUserInfo(context()).getLoginName());
		assertFalse(SharePreferenceUtil.getSharedUserInfo(context()).getToken().isEmpty());
		assertFalse(SharePreferenceUtil.getSharedUserInfo(context()).getUserId().isEmpty());
	}

	@Test
	public void aWrongCodeShowsTheServersError() {
		LoginActivity login = login();
		String code = askCode(login, "13700000002");
		// The typed code always differs from the issued one: if the server issued 0000, 1111 is
		// typed; otherwise 0000 is typed.
		type(login, R.id.et_loginTestCode, code.equals("0000") ? "1111" : "0000");
		click(login, R.id.btn_login);
		waitUntil(() -> "验证码错误".equals(toast()));
		// After a failed sign-in the stored token is the empty string, not null.
		assertEquals("", SharePreferenceUtil.getSharedUserInfo(context()).getToken());
	}

	@Test
	public void phoneAndCodeAreCheckedBeforeAnyRequest() {
		LoginActivity login = login();
		click(login, R.id.btn_loginTestCode);
		// The toast is read straight after the click with no wait, so each of these checks must
		// run before any request is made.
		assertEquals("手机号不能为空", toast());
		type(login, R.id.et_loginPhone, "1370000");
		click(login, R.id.btn_loginTestCode);
		assertEquals("请输入11位手机号", toast());
		click(login, R.id.btn_login);
		assertEquals("请输入11位手机号", toast());
		type(login, R.id.et_loginPhone, "13700000003");
		type(login, R.id.et_loginTestCode, "12");
		click(login, R.id.btn_login);
		assertEquals("请输入4位验证码", toast());
		// null shows that no code was ever requested for this number, because each check above
		// stopped the request.
		assertEquals(null, server.lastCode("13700000003"));
	}

	/** Whether MainActivity's fragment of that field is added and not hidden. */
	private static boolean shown(MainActivity main, String field) {
		// The string must match a private field name in MainActivity. A fragment that was never
		// created reads as null and counts as not shown.
		Fragment f = ReflectionHelpers.getField(main, field);
		return f != null && f.isAdded() && !f.isHidden();
	}

	private static MainActivity choose(int identityRow) {
		IdentityChangeActivity choice = Robolectric.buildActivity(IdentityChangeActivity.class).setup().get();
		click(choice, identityRow);
		MainActivity main = next(choice, MainActivity.class);
		// advance(100) runs before any assertion so the fragment work the new MainActivity
		// schedules has had time to run.
		advance(100);
		return main;
	}

	@Test
	public void aDriverGetsTheDriverTabsAndTheyShowTheirFragments() {
		signIn("13700000004", "");
		MainActivity main = choose(R.id.rl_identityDriver);
		// The identity is stored under the name driver; the owner row below stores ownerGoods.
		assertEquals("driver", SharePreferenceUtil.getIdentity(context()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_bottomGoods).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_bottomLine).getVisibility());
		// The driver layout hides the car tab, while the owner layout hides the goods tab instead.
		assertEquals(View.GONE, main.findViewById(R.id.rl_bottomCar).getVisibility());
		assertTrue(shown(main, "goodsFragment"));
		// Each tab click is followed by advance(100) before shown() is checked. The newly shown
		// fragment is expected to be visible and the previous one hidden.
		click(main, R.id.rl_bottomLine);
		advance(100);
		assertTrue(shown(main, "lineFragment"));
		assertFalse(shown(main, "goodsFragment"));
		click(main, R.id.rl_bottomGame);
		advance(100);
		assertTrue(shown(main, "insuranceFragment"));
		click(main, R.id.rl_bottomMy);
		advance(100);
		assertTrue(shown(main, "myFragment"));
	}

	@Test
	public void aCargoOwnerGetsTheOwnerTabs() {
		signIn("13700000005", "");
		MainActivity main = choose(R.id.rl_identityOwner);
		assertEquals("ownerGoods", SharePreferenceUtil.getIdentity(context()));
		assertEquals(View.GONE, main.findViewById(R.id.rl_bottomGoods).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_bottomCar).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_bottomShipments).getVisibility());
		assertTrue(shown(main, "carSourceFragment"));
		click(main, R.id.rl_bottomShipments);
		advance(100);
		assertTrue(shown(main, "shipmentsFragment"));
	}
}
