/*
 * Drives the insurance screens under Robolectric against the local server: the policy list on
 * MainActivity's tab, the purchase form in InsuranceActivity, and InsuranceDetailActivity with its
 * payment. Policies are made either through the form or directly through post, which adds the
 * Session's keys from signIn to each request and sends it encrypted as the app does; submitPolicy
 * is built on post. The premium checks go through assertPremium, which fills the form directly and
 * reads the amount handed to PayVipActivity. pick taps a grid cell by its whole visible text.
 */
package com.syvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvovik.activity.InsuranceActivity;
import com.syvovik.activity.InsuranceDetailActivity;
import com.syvovik.activity.MainActivity;
import com.syvovik.activity.PayVipActivity;
import com.syvovik.activity.R;
import com.syvovik.server.Session;
import com.syvovik.ui.StickyListHeadersListView;
import com.syvovik.util.MyUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** 保险 tab, buying a policy (the premium rules and the screen's toasts) and a policy's detail. */
public class InsuranceTest extends AppTestBase {

	@Test
	public void policiesAreListedByDateWithLoadMoreAndOpen() throws Exception {
		Session s = signIn("15500050001", "driver");
		List<String> orders = new ArrayList<>();
		// 21 policies fill one page of 20 and leave exactly one for 加载更多; orders keeps them oldest
		// first, so orders.get(20) is the newest.
		for (int i = 0; i < 21; i++) {
			orders.add(submitPolicy(s, "10.0"));
		}
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("index", 3)).setup();
		MainActivity main = c.get();
		StickyListHeadersListView list = main.findViewById(R.id.lv_fmShipment);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21); // a page of 20 + 加载更多
		Thread.sleep(300); // the tab asks twice (onCreateView, onResume): let both replies land
		advance(10);
		String first = visibleText(list.getAdapter().getView(0, null, list));
		// Only the first row of a day carries the date header, so row 0 shows today's date and row
		// 1 does not.
		assertTrue(first, first.contains(LocalDate.now().toString()));
		// The newest policy is listed first, and it is unpaid because nothing has been paid yet.
		assertTrue(first, first.contains("保单状态   未支付|订单号  " + orders.get(20)));
		assertFalse(visibleText(list.getAdapter().getView(1, null, list)).contains(LocalDate.now().toString()));

		list.performItemClick(null, 20, 20); // the footer adds the next page below the first
		advance(1300);
		// 22 is the 21 policies plus the footer: the second page is appended below the first, as
		// row 0 still showing the newest proves.
		waitUntil(() -> list.getAdapter().getCount() == 22);
		assertTrue(visibleText(list.getAdapter().getView(0, null, list)).contains("订单号  " + orders.get(20)));
		View row = list.getAdapter().getView(20, null, list);
		// Row 20 is now the 21st policy, the oldest one, orders.get(0).
		assertTrue(visibleText(row).contains("订单号  " + orders.get(0)));

		list.performItemClick(row, 20, 20);
		InsuranceDetailActivity detail = next(main, InsuranceDetailActivity.class);
		assertEquals(orders.get(0), detail.getIntent().getStringExtra("orderNo"));
		c.pause().stop().restart().start().resume(); // back from the detail: page 0, then 加载更多 reaches page 2
		// A count of 21 again means the list reloaded a single page, yet one 加载更多 must still end
		// at 22.
		waitUntil(() -> list.getAdapter().getCount() == 21);
		list.performItemClick(null, 20, 20);
		advance(1300);
		waitUntil(() -> list.getAdapter().getCount() == 22);
		// The tab's button opens the purchase form.
		click(main, R.id.btn_fmShipment);
		next(main, InsuranceActivity.class);
	}

	@Test
	public void buyingInsuranceOpensPaymentForThePremium() throws Exception {
		Session s = signIn("15500050002", "ownerGoods");
		InsuranceActivity a = Robolectric.buildActivity(InsuranceActivity.class).setup().get();
		// The start grid first lists provinces, then the chosen province's cities; 天津市 appears at
		// both levels, so it is tapped twice, just as 湖南省 and then 长沙市 are below.
		click(a, R.id.rl_insuranceSelectS);
		pick(a.findViewById(R.id.gv_insuranceStart), "天津市");
		pick(a.findViewById(R.id.gv_insuranceStart), "天津市");
		click(a, R.id.rl_insuranceSelectE);
		pick(a.findViewById(R.id.gv_insuranceEnd), "湖南省");
		pick(a.findViewById(R.id.gv_insuranceEnd), "长沙市");
		assertEquals("天津市", text(a.getWindow().getDecorView(), R.id.et_insuranceSelectS));
		assertEquals("长沙市", text(a.getWindow().getDecorView(), R.id.et_insuranceSelectE));

		// The plate field opens a key grid dialog in which each tap appends one key, the province
		// character first, giving 湘A12345.
		click(a, R.id.et_insuranceCarNumber);
		Dialog plate = ShadowDialog.getLatestDialog();
		for (String key : new String[] { "湘", "A", "1", "2", "3", "4", "5" }) {
			pick(plate.findViewById(R.id.gv_popStart), key);
		}
		assertEquals("湘A12345", text(a.getWindow().getDecorView(), R.id.et_insuranceCarNumber));
		((EditText) a.findViewById(R.id.et_insuranceMoney)).setText(".567"); // setPricePoint: "0.56"
		assertEquals("0.56", text(a.getWindow().getDecorView(), R.id.et_insuranceMoney));
		((EditText) a.findViewById(R.id.et_insuranceMoney)).setText("10");
		click(a, R.id.rl_insuranceGoodsType);
		// rl_insuranceTypeTwo is the 二类 option; it is saved as cargoSort 02 and raises the premium
		// by 1.5.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_insuranceTypeTwo));
		((EditText) a.findViewById(R.id.et_insuranceNumber)).setText("5");
		Spinner unit = a.findViewById(R.id.insuranceSpinnerUnit);
		unit.setSelection(1);
		// The listener is also called directly so the screen takes unit position 1 now; it is
		// saved as 吨 in packQuantity 5吨.
		unit.getOnItemSelectedListener().onItemSelected(unit, null, 1, 1);
		((EditText) a.findViewById(R.id.et_insuranceInvoice)).setText("FP-001");
		// 综合险 is saved as mainKindCode 021E02 and priced at the 0.16‰ rate.
		click(a, R.id.rb_insuranceSynthesize);
		click(a, R.id.cb_insuranceRead);
		click(a, R.id.btn_insurance);

		PayVipActivity pay = next(a, PayVipActivity.class);
		// 10万 is 100000 yuan: 100000 × 0.00016 = 16, × 1.5 = 24, × 1.5 = 36.0.
		assertEquals("36.0", pay.getIntent().getStringExtra("howmuch")); // 10万 × 0.16‰ × 1.5 二类 × 1.5 湖南
		assertEquals("36.0", text(pay.getWindow().getDecorView(), R.id.tv_premiumMoney));
		assertEquals(View.GONE, pay.findViewById(R.id.ll_vip).getVisibility());
		JsonObject policy = post("getinsurancebyorderid", s, "orderNo", pay.getIntent().getStringExtra("orderNo"));
		assertEquals("0", policy.get("code").getAsString());
		// Cities are stored as region codes (天津市 120100, 长沙市 430100), and startDate stays empty
		// because an unpaid policy has no cover period yet.
		assertEquals("120100|430100|湘A12345|10|02|5吨|FP-001|021E02|", policy.get("startSite").getAsString() + "|"
				+ policy.get("endSite").getAsString() + "|" + policy.get("transrNo").getAsString() + "|"
				+ policy.get("amountCount").getAsString() + "|" + policy.get("cargoSort").getAsString() + "|"
				+ policy.get("packQuantity").getAsString() + "|" + policy.get("invoiceNo").getAsString() + "|"
				+ policy.get("mainKindCode").getAsString() + "|" + policy.get("startDate").getAsString());
	}

	@Test
	public void premiumFollowsCoverClassAndProvinceWithMinimumTen() {
		signIn("15500050003", "driver");
		assertPremium("北京市", "上海市", "1", "一类货品", R.id.rb_insuranceBasic, "10.0"); // 1.2 → at least 10
		// 100万 × 0.12‰ = 120.0, with no factor for a 北京 to 上海 route.
		assertPremium("北京市", "上海市", "100", "一类货品", R.id.rb_insuranceBasic, "120.0");
		// 100万 × 0.16‰ = 160, × 1.5 for 二类 = 240.0.
		assertPremium("北京市", "上海市", "100", "二类货品", R.id.rb_insuranceSynthesize, "240.0");
		assertPremium("北京市", "海口市", "100", "一类货品", R.id.rb_insuranceAll, "360.0");
		assertPremium("成都市", "北京市", "100", "二类货品", R.id.rb_insuranceAll, "432.0");
		// 123400 × 0.12‰ = 14.808, × 1.2 for this route = 17.7696, kept to two decimals as 17.77.
		assertPremium("昆明市", "贵阳市", "12.34", "一类货品", R.id.rb_insuranceBasic, "17.77");
		// 120 × 1.5 = 180.0: 成都 as the destination adds nothing on top of 湖南's factor.
		assertPremium("长沙市", "成都市", "100", "一类货品", R.id.rb_insuranceBasic, "180.0"); // ×1.5 only
	}

	@Test
	public void missingFieldsShowTheScreensToasts() {
		signIn("15500050004", "driver");
		InsuranceActivity a = Robolectric.buildActivity(InsuranceActivity.class).setup().get();
		submitExpecting(a, "请选择出发地或目的地");
		((TextView) a.findViewById(R.id.et_insuranceSelectS)).setText("北京市");
		((TextView) a.findViewById(R.id.et_insuranceSelectE)).setText("上海市");
		submitExpecting(a, "请选择正确的车牌号");
		((EditText) a.findViewById(R.id.et_insuranceCarNumber)).setText("京A1234");
		submitExpecting(a, "请选择正确的车牌号");
		((EditText) a.findViewById(R.id.et_insuranceCarNumber)).setText("京A12345");
		submitExpecting(a, "投保金额最少1万元");
		((EditText) a.findViewById(R.id.et_insuranceMoney)).setText("0.99");
		submitExpecting(a, "投保金额最少1万元");
		((EditText) a.findViewById(R.id.et_insuranceMoney)).setText("1");
		submitExpecting(a, "包装数量不能为空");
		((EditText) a.findViewById(R.id.et_insuranceNumber)).setText("3");
		submitExpecting(a, "运单/发票号不能为空");
		((EditText) a.findViewById(R.id.et_insuranceInvoice)).setText("FP-1");
		submitExpecting(a, "请阅读并同意《保险须知及保险条款》");
		// None of the eight rejected submits may start the payment screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void policyDetailShowsItsFieldsAndPaysWhileUnpaid() throws Exception {
		Session s = signIn("15500050005", "driver");
		String orderNo = submitPolicy(s, "36.0");
		ActivityController<InsuranceDetailActivity> c = Robolectric.buildActivity(InsuranceDetailActivity.class,
				new Intent().putExtra("orderNo", orderNo)).setup();
		InsuranceDetailActivity d = c.get();
		// The detail fills in after the server's reply, and the order number appearing marks that
		// reply as shown.
		waitUntil(() -> orderNo.equals(text(d.getWindow().getDecorView(), R.id.tv_insuranceDetOrderNo)));
		String shown = visibleText(d.getWindow().getDecorView());
		// visibleText ends each visible text with |; the fields are those sent by submitPolicy,
		// with 尚未支付 and the 去支付 button shown while the policy is unpaid.
		assertTrue(shown, shown.contains("长沙市|北京市|湘A12345|10|36.0|二类货品|综合险|" + orderNo + "|尚未支付|去支付|"));

		click(d, R.id.btn_insuranceDetailPay);
		PayVipActivity pay = next(d, PayVipActivity.class);
		assertEquals("36.0|" + orderNo, pay.getIntent().getStringExtra("howmuch") + "|"
				+ pay.getIntent().getStringExtra("orderNo"));
		// Sets a pay password starting from none (an empty old password) so that the password step
		// can succeed.
		post("submitpaypassword", s, "oldPassword", "", "newPassword", "pay123");
		// 3600 fen is exactly the 36.0 yuan premium, so the balance ends at 0.
		server.addMoney(s.userId, 3600);
		PaymentTest.payWithPassword(pay, "pay123");
		waitUntil(pay::isFinishing);
		assertEquals("恭喜您，支付成功", toast());

		c.pause().stop().restart().start().resume(); // back from paying: onRestart reloads
		String today = LocalDate.now().toString();
		// Paying starts the cover today and ends it one year later; the wait covers the reply to
		// the reload.
		waitUntil(() -> text(d.getWindow().getDecorView(), R.id.tv_insuranceDetTimeS).equals("自" + today + "起"));
		assertEquals("到" + LocalDate.now().plusYears(1) + "止", text(d.getWindow().getDecorView(), R.id.tv_insuranceDetTimeE));
		assertEquals(View.GONE, d.findViewById(R.id.btn_insuranceDetailPay).getVisibility());
		assertEquals(0, server.store().userById(s.userId).balanceFen);
	}

	// ---------------------------------------------------------------- helpers

	private static void assertPremium(String start, String end, String value, String goodsClass, int cover,
			String premium) {
		// Each call builds a fresh form and fills every field with values the checks accept,
		// writing the start, end and goods class labels directly instead of using the pickers.
		InsuranceActivity a = Robolectric.buildActivity(InsuranceActivity.class).setup().get();
		((TextView) a.findViewById(R.id.et_insuranceSelectS)).setText(start);
		((TextView) a.findViewById(R.id.et_insuranceSelectE)).setText(end);
		((EditText) a.findViewById(R.id.et_insuranceCarNumber)).setText("京A12345");
		((EditText) a.findViewById(R.id.et_insuranceMoney)).setText(value);
		((TextView) a.findViewById(R.id.tv_insuranceType)).setText(goodsClass);
		((EditText) a.findViewById(R.id.et_insuranceNumber)).setText("1");
		((EditText) a.findViewById(R.id.et_insuranceInvoice)).setText("FP");
		click(a, cover);
		((CheckBox) a.findViewById(R.id.cb_insuranceRead)).setChecked(true);
		click(a, R.id.btn_insurance);
		// The message names the route and value so that a failing row can be told apart.
		assertEquals(start + "→" + end + " " + value, premium,
				next(a, PayVipActivity.class).getIntent().getStringExtra("howmuch"));
	}

	private static void submitExpecting(InsuranceActivity a, String message) {
		// The fields are left as they are, so each call sees what the earlier steps filled in.
		click(a, R.id.btn_insurance);
		assertEquals(message, toast());
	}

	/** Taps the grid cell that shows the name. */
	static void pick(View grid, String name) {
		AdapterView<?> gv = (AdapterView<?>) grid;
		ListAdapter adapter = (ListAdapter) gv.getAdapter();
		// Each cell is bound afresh through the adapter and must match the whole text, name plus
		// visibleText's trailing |, so a cell with other text besides the name is not taken; the
		// first match is clicked, and no match throws.
		for (int i = 0; i < adapter.getCount(); i++) {
			View cell = adapter.getView(i, null, gv);
			if (visibleText(cell).equals(name + "|")) {
				gv.performItemClick(cell, i, i);
				return;
			}
		}
		throw new AssertionError("no cell " + name);
	}

	/** An unpaid policy 长沙市 → 北京市, 湘A12345, 10万, 二类, 综合险, submitted as the app does. */
	static String submitPolicy(Session s, String premium) throws Exception {
		// Sends the same fields the form sends, with region codes 430100 and 110100 for the two
		// cities and 021E02 for 综合险; the premium is sent exactly as given.
		JsonObject reply = post("submitinsurance", s, "startSite", "430100", "endSite", "110100", "transrNo",
				"湘A12345", "amountCount", "10", "premiumCount", premium, "cargoSort", "02", "packQuantity", "5箱",
				"invoiceNo", "FP-9", "mainKindCode", "021E02");
		// The whole reply is used as the message, so a rejected submit shows the server's answer.
		assertEquals(reply.toString(), "0", reply.get("code").getAsString());
		return reply.get("orderNo").getAsString();
	}

	/** Posts to the server replacement as the app does (info = MyUtil.aes of the JSON), with the session's keys. */
	static JsonObject post(String action, Session s, String... keyValues) throws Exception {
		JsonObject req = new JsonObject();
		// token, userId and loginName are added first, and a later key of the same name replaces
		// its value through JsonObject.addProperty.
		req.addProperty("token", s.token);
		req.addProperty("userId", s.userId);
		req.addProperty("loginName", s.loginName);
		// keyValues must alternate key and value; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			req.addProperty(keyValues[i], keyValues[i + 1]);
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/mobileapi/" + action).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("info=" + MyUtil.aes(req.toString())).getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws IOException when the server answers with an error status, and a
		// reply that is not a JSON object fails in getAsJsonObject.
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
				.getAsJsonObject();
	}
}
