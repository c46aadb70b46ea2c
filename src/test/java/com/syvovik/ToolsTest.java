/*
 * Exercises the tool screens against the server replacement: violation queries, mileage, invite
 * codes, feedback and QR scanning. Each test signs in with its own phone number, builds screens
 * under Robolectric, and drives them with clicks, the grid picker pick() and submit(), which
 * returns the toast a tap produces. Server-side effects are read back through ToolActions over
 * server.store(). scan() and frame() stand in for the camera. They fire the preview surface's
 * callbacks and push one NV21 frame of a ZXing-generated QR code through the shadow camera's
 * preview callback.
 */
package com.syvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvovik.activity.CaptureActivity;
import com.syvovik.activity.DriverPeccancyList;
import com.syvovik.activity.DriverPeccancyQuery;
import com.syvovik.activity.InviteCodeActivity;
import com.syvovik.activity.MileageCalculateActivity;
import com.syvovik.activity.OpinionActivity;
import com.syvovik.activity.R;
import com.syvovik.activity.RegulationsQueryActivity;
import com.syvovik.activity.SetActivity;
import com.syvovik.entity.DriverPeccancy;
import com.syvovik.server.Session;
import com.syvovik.server.ToolActions;
import com.syvovik.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Violation query, mileage, invite code, feedback and QR scan against the server replacement. */
public class ToolsTest extends AppTestBase {

	@Test
	public void violationQueryListsThePlatesRecords() {
		signIn("13800070001", "driver");
		DriverPeccancyQuery query = Robolectric.buildActivity(DriverPeccancyQuery.class).setup().get();
		fill(query, "京a12345", "E1234567");
		click(query, R.id.bt_submit);
		DriverPeccancyList list = next(query, DriverPeccancyList.class);
		String shown = visibleText(list.getWindow().getDecorView());
		// The whole screen text is the assertion message, so a failure prints what was actually
		// shown.
		assertTrue(shown, shown.contains("您目前有2条违章记录"));
		assertTrue(shown, shown.contains("不按规定车道行驶的"));

		// the city and plate type the user picks: a large car of Shanghai
		DriverPeccancyQuery picked = Robolectric.buildActivity(DriverPeccancyQuery.class).setup().get();
		click(picked, R.id.rl_city_select);
		// The three names are tapped in turn: province, then city, then district. Each tap is
		// expected to move the grid one level down.
		pick(picked, R.id.gv_queryCityPeccancy, "上海市", "上海市", "浦东新区");
		click(picked, R.id.rl_queryCarType);
		pick(picked, R.id.gv_popCartype, "大型车");
		fill(picked, "沪B13579", "E1357913");
		click(picked, R.id.bt_submit);
		shown = visibleText(next(picked, DriverPeccancyList.class).getWindow().getDecorView());
		assertTrue(shown, shown.contains("货车违反禁令标志指示的"));

		// the same query on the other violation screen
		RegulationsQueryActivity other = Robolectric.buildActivity(RegulationsQueryActivity.class).setup().get();
		click(other, R.id.rl_queryArea);
		pick(other, R.id.gv_queryCity, "上海市", "上海市", "全市");
		click(other, R.id.rl_queryCarType);
		pick(other, R.id.gv_popCartype, "大型车");
		((EditText) other.findViewById(R.id.et_queryCarNumberChange)).setText("沪B13579");
		((EditText) other.findViewById(R.id.et_queryEngineChange)).setText("E1357913");
		click(other, R.id.btn_querySelect);
		shown = visibleText(next(other, DriverPeccancyList.class).getWindow().getDecorView());
		assertTrue(shown, shown.contains("货车违反禁令标志指示的"));

		// more records than the screen holds: one without a handled value shows none, not a recycled row's
		ArrayList<DriverPeccancy> records = new ArrayList<DriverPeccancy>();
		// Six records are built. Indexes 0 to 4 get handled values "" + i % 2, giving 0, 1, 0, 1,
		// 0; index 5, the last, gets null.
		for (int i = 0; i < 6; i++) {
			records.add(new DriverPeccancy());
			records.get(i).setHandled(i < 5 ? "" + i % 2 : null);
		}
		DriverPeccancyList many = Robolectric.buildActivity(DriverPeccancyList.class,
				new Intent(context(), DriverPeccancyList.class).putExtra("list", records)).setup().get();
		ListView lv = many.findViewById(R.id.lv_peccancy);
		// The list scrolls half its height at a time until position 5 is laid out. The last child
		// is then record 5's row, drawn in a view that may earlier have shown another record.
		while (lv.getLastVisiblePosition() < 5) {
			lv.scrollListBy(lv.getHeight() / 2);
		}
		// An empty text shows that the null handled value cleared whatever the reused row had
		// shown before.
		assertEquals("", text(lv.getChildAt(lv.getChildCount() - 1), R.id.tv_handled));
	}

	@Test
	public void violationQueryRefusesEmptyInputAndToastsNoneAndErrors() {
		signIn("13800070002", "driver");
		DriverPeccancyQuery query = Robolectric.buildActivity(DriverPeccancyQuery.class).setup().get();
		assertEquals("车牌号不能为空", submit(query, R.id.bt_submit));
		fill(query, "京B67890", "");
		assertEquals("发动机号不能为空", submit(query, R.id.bt_submit));
		fill(query, "京B67890", "E7654321");
		// These inputs mark the server's answers: engine E7654321 with plate 京B67890 has no
		// records, while a changed engine or plate gets the vehicle-information error.
		assertEquals("恭喜！您目前没有违章记录", submit(query, R.id.bt_submit));
		fill(query, "京B67890", "E0000000");
		assertEquals("车辆信息错误", submit(query, R.id.bt_submit));
		fill(query, "京C99999", "E7654321");
		assertEquals("车辆信息错误", submit(query, R.id.bt_submit));
		// a city the service does not serve
		click(query, R.id.rl_city_select);
		pick(query, R.id.gv_queryCityPeccancy, "天津市", "天津市", "全市");
		assertEquals("您好,你所查询的城市正在维护或未开通查询", submit(query, R.id.bt_submit));
		// None of the refused submissions above opened the list screen.
		assertTrue(shadowOf(query).getNextStartedActivity() == null);

		RegulationsQueryActivity orphan = Robolectric.buildActivity(RegulationsQueryActivity.class).setup().get();
		// A RegulationsQueryActivity built with no extras still shows its title.
		assertEquals("违章查询", text(orphan.getWindow().getDecorView(), R.id.tv_wlpTitle));
	}

	@Test
	public void mileageShowsTheDistanceBetweenTwoPickedPlacesAndRefusesAMissingOne() {
		signIn("13800070003", "ownerGoods");
		MileageCalculateActivity mileage = Robolectric.buildActivity(MileageCalculateActivity.class).setup().get();
		assertEquals("请选择出发地", submit(mileage, R.id.btn_mileageCalculate));
		click(mileage, R.id.rl_mileageSelectS);
		pick(mileage, R.id.gv_mileageStart, "天津市", "天津市", "全市");
		assertEquals("请选择目的地", submit(mileage, R.id.btn_mileageCalculate));
		click(mileage, R.id.rl_mileageSelectE);
		pick(mileage, R.id.gv_mileageEnd, "甘肃省", "兰州市", "全市");
		assertEquals("天津市", text(mileage.getWindow().getDecorView(), R.id.tv_mileageSelectS));
		click(mileage, R.id.btn_mileageCalculate);
		TextView describe = mileage.findViewById(R.id.tv_mileageDescribe);
		waitUntil(() -> describe.getText().length() > 0);
		// The sentence around the number is stripped off, so 全程约1234公里 becomes 1234. Text in any
		// other shape is left whole and parseInt throws.
		int km = Integer.parseInt(describe.getText().toString().replaceAll("全程约(\\d+)公里", "$1"));
		assertTrue("great circle Tianjin-Lanzhou: " + km, km > 1210 && km < 1260);
		assertEquals("天津市", text(mileage.getWindow().getDecorView(), R.id.tv_mileageStart));
		assertEquals("兰州市", text(mileage.getWindow().getDecorView(), R.id.tv_mileageEnd));
		// a place the replacement has no position for
		((TextView) mileage.findViewById(R.id.tv_mileageSelectE)).setText("火星基地");
		assertEquals("暂不支持该地区", submit(mileage, R.id.btn_mileageCalculate));
	}

	@Test
	public void inviteCodeTakesAnotherUsersCodeOnceAndSettingsShowIt() {
		// A second user is registered first, because the tests below use phone numbers as invite
		// codes.
		server.signIn("13800070010");
		signIn("13800070011", "driver");
		InviteCodeActivity invite = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
		EditText code = invite.findViewById(R.id.et_inviteCode);
		assertEquals("请输入邀请码", submit(invite, R.id.btn_inviteCode));
		code.setText("13800070011");
		// Entering the signed-in user's own number is refused before any other check.
		assertEquals("不能填写自己的邀请码", submit(invite, R.id.btn_inviteCode));
		code.setText("13899999999");
		assertEquals("邀请码不存在", submit(invite, R.id.btn_inviteCode));
		// A rejected code leaves the screen open; only an accepted one finishes it.
		assertFalse(invite.isFinishing());
		code.setText("13800070010");
		click(invite, R.id.btn_inviteCode);
		waitUntil(invite::isFinishing);
		assertEquals("13800070010", SharePreferenceUtil.getWlpInvite(context()));

		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		TextView number = set.findViewById(R.id.tv_setWlpInviteNumber);
		waitUntil(() -> "13800070010".equals(number.getText().toString()));
		// Once an invite code is stored, the settings row for it is disabled.
		assertFalse(set.findViewById(R.id.rl_setWlpInvite).isEnabled());

		InviteCodeActivity again = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
		((EditText) again.findViewById(R.id.et_inviteCode)).setText("13800070010");
		assertEquals("您已填写过邀请码", submit(again, R.id.btn_inviteCode));
	}

	@Test
	public void feedbackRefusesEmptyTextThenIsSavedAndCloses() {
		Session session = signIn("13800070012", "ownerGoods");
		OpinionActivity opinion = Robolectric.buildActivity(OpinionActivity.class).setup().get();
		assertEquals("请填写意见与反馈的内容", submit(opinion, R.id.btn_ll_opinionSubmit));
		((EditText) opinion.findViewById(R.id.et_opinionContent)).setText("希望增加冷链车型筛选");
		assertEquals("提交成功，感谢您的反馈", submit(opinion, R.id.btn_ll_opinionSubmit));
		assertTrue(opinion.isFinishing());
		// The server keeps this user's suggestions as a list, so its toString wraps the one entry
		// in brackets.
		assertEquals("[希望增加冷链车型筛选]",
				ToolActions.tools(server.store()).suggestions(session.userId).toString());
	}

	@Test
	public void scanSignsTheWebPortalInAndShowsOtherCodesAndAnswers() {
		Session session = signIn("13800070013", "driver");
		CaptureActivity other = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		scan(other, "货运通，配货找车赚钱快");
		// Content that is not a web-login code is shown as the scan result text.
		assertEquals("货运通，配货找车赚钱快", text(other.getWindow().getDecorView(), R.id.tv_captureResult));

		String webCode = server.issueWebLoginCode();
		// The token is everything after qrCodeToken=. For a code ending in qrCodeToken=abc the
		// result is abc.
		String qrCodeToken = webCode.substring(webCode.indexOf("qrCodeToken=") + "qrCodeToken=".length());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// Counting toasts first ensures the toast checked below came from this scan and not from
		// an earlier step.
		int toasts = ShadowToast.shownToastCount();
		scan(capture, webCode);
		waitUntil(capture::isFinishing);
		assertTrue(ShadowToast.shownToastCount() > toasts);
		assertEquals("网页登录成功", toast());
		// webLogin(token) gives back the user id the scan bound to this token, which must be the
		// signed-in user's.
		assertEquals(session.userId, ToolActions.tools(server.store()).webLogin(qrCodeToken));

		// the same code again: the server's answer is shown
		CaptureActivity used = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		scan(used, webCode);
		TextView result = used.findViewById(R.id.tv_captureResult);
		waitUntil(() -> result.getText().toString().equals("二维码已失效，请刷新网页后重新扫描"));
		assertFalse(used.isFinishing());
		// After the expired-code answer the screen keeps scanning, and a freshly issued code then
		// finishes it.
		scan(used, server.issueWebLoginCode()); // the refreshed page's code, on the same screen
		waitUntil(used::isFinishing);
	}

	// ---------------------------------------------------------------- helpers

	private static void fill(DriverPeccancyQuery query, String plate, String engine) {
		((EditText) query.findViewById(R.id.et_driver_number)).setText(plate);
		((EditText) query.findViewById(R.id.et_fadongji)).setText(engine);
	}

	/** Taps the view and returns the next toast it brings (at once or from the server's reply). */
	private static String submit(Activity activity, int id) {
		// The count is taken before the click. Waiting for it to grow covers toasts shown at once
		// as well as toasts that come from a server reply; toast() then gives the latest one.
		int before = ShadowToast.shownToastCount();
		click(activity, id);
		waitUntil(() -> ShadowToast.shownToastCount() > before);
		return toast();
	}

	/** Taps the picker grid's entries by name, level by level (province, city, district). */
	private static void pick(Activity activity, int gridId, String... names) {
		GridView grid = activity.findViewById(gridId);
		for (String name : names) {
			Adapter adapter = grid.getAdapter();
			int position = -1;
			// An item matches if it is a map that holds the name as any value, or a plain item
			// equal to the name. The first match wins.
			for (int i = 0; i < adapter.getCount() && position < 0; i++) {
				Object item = adapter.getItem(i);
				if (item instanceof Map ? ((Map<?, ?>) item).containsValue(name) : name.equals(item)) {
					position = i;
				}
			}
			// position stays -1 when no item matches, and the assertion then fails naming the
			// missing entry.
			assertTrue("no " + name, position >= 0);
			// The view argument is null; the position is passed again as the row id.
			grid.performItemClick(null, position, position);
		}
	}

	/** The camera shows a QR code: the host creates the preview surface and hands the activity one preview frame. */
	private static void scan(CaptureActivity capture, String content) {
		SurfaceView preview = capture.findViewById(R.id.sv_capture);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// A copy of the callback list is iterated, so a callback that changes the holder's list
		// cannot disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// This reads CaptureActivity's private field camera, which the surface callbacks above are
		// expected to have set.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// The frame must have the camera's preview size so the decoder reads rows at the right
		// width.
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(content, size.width, size.height));
	}

	/** An NV21 preview frame showing the QR code of the text: luminance plane black/white, chroma neutral. */
	private static byte[] frame(String content, int width, int height) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			// An NV21 frame is width*height luma bytes followed by half that many interleaved
			// chroma bytes. For 640x480 that is 307200 + 153600 = 460800 bytes.
			byte[] yuv = new byte[width * height * 3 / 2];
			// 128 is neutral chroma. The fill also covers the luma plane, but the loop below
			// overwrites every luma byte.
			Arrays.fill(yuv, (byte) 128);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// A set module becomes black luma (0) and an unset one white (255). The
					// encoder scaled the code to the full frame, so there is one matrix cell per
					// pixel.
					yuv[y * width + x] = matrix.get(x, y) ? 0 : (byte) 255;
				}
			}
			return yuv;
		} catch (Exception e) {
			// The checked encoder exception is rethrown unchecked, so the helper needs no throws
			// clause.
			throw new IllegalStateException(e);
		}
	}
}
