/*
 * Drives the cargo owner's truck list, published-goods list and publish form with Robolectric.
 * Each test first seeds the shared test server, then reads back what the screens show. The seeding
 * helpers write drivers, routes and goods straight into the server's store or through its publish
 * call. The UI helpers tap grid cells, fill fields and flatten list rows into text, so the
 * assertions compare plain strings. Each test signs in before it builds an activity, because the
 * screens load from the server once set up, and most checks poll with waitUntil because the
 * replies arrive asynchronously.
 */
package com.syvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.syvovik.activity.LoginActivity;
import com.syvovik.activity.MainActivity;
import com.syvovik.activity.R;
import com.syvovik.activity.ShipmentActivity;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.server.Json;
import com.syvovik.server.Session;
import com.syvovik.server.Store;
import com.syvovik.ui.XListView;
import com.syvovik.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The cargo owner's jobs: find trucks (车源), the published goods (发货) and publishing goods. */
public class OwnerTest extends AppTestBase {

	/**
	 * A driver whose truck the web portal recorded, with one common route. The route goes straight into the store:
	 * this branch has no submithabitline (the driver issue's), the app's way to add one.
	 */
	private static Session driver(String phone, String len, String startCity, String startArea, String endCity) {
		// Signing in creates the driver's account. The truck is named from the phone's last five
		// digits, which gives the 司机11000 and 司机12000 names that the row assertions match on.
		Session driver = server.signIn(phone);
		server.truck(driver.userId, "司机" + phone.substring(6), "3", len);
		Store store = server.store();
		// Drawing an id and appending the route both happen under the store's lock, so nextId and
		// the insert act as one step.
		synchronized (store) {
			// A field of "0" is left unset. A route names either a start city with area "0" or, as
			// in the district case, a start area with city "0".
			store.lines.add(new Store.HabitLine(store.nextId(), driver.userId, "0", startCity, startArea, "0", endCity,
					"0"));
		}
		return driver;
	}

	/**
	 * Every goods item shares one route, which the list shows as 贵阳市---昆明市; only the date and the
	 * name vary.
	 */
	private static void goods(String ownerUserId, String date, String name) {
		JsonObject fields = new JsonObject();
		// Provinces and areas are "0", so the rows name cities only.
		for (String key : new String[] { "startProvince", "startArea", "endProvince", "endArea" }) {
			fields.addProperty(key, "0");
		}
		fields.addProperty("startCity", "520100");
		fields.addProperty("endCity", "530100");
		fields.addProperty("goodsName", name);
		// The same name fills both goodsName and templeteName.
		fields.addProperty("templeteName", name);
		fields.addProperty("date", date);
		server.publishGoods(ownerUserId, fields);
	}

	/**
	 * Reads a private field by reflection. T is inferred at the call site, so expecting the wrong
	 * type fails there with a ClassCastException.
	 */
	private static <T> T field(Object owner, String name) {
		return ReflectionHelpers.getField(owner, name);
	}

	/** The visible text of each data row (headers and footers left out). */
	private static List<String> rows(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		List<String> rows = new ArrayList<>();
		// Starting at the header count and stopping before the footers keeps the moredata footer
		// out of the result. A null adapter gives an empty list, which the waitUntil polls treat
		// as not ready yet.
		for (int i = lv.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
			// Passing no recycled view builds a fresh row each time, so the text reflects the
			// adapter's current data.
			rows.add(visibleText(adapter.getView(i, null, lv)));
		}
		return rows;
	}

	/** Taps the grid cell whose item names the place. */
	private static void pick(AdapterView<?> grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Matching is by a substring of the item's toString, and the first hit wins.
			if (grid.getAdapter().getItem(i).toString().contains(name)) {
				// Position and id are passed as the same index; the listener needs no view.
				grid.performItemClick(null, i, i);
				return;
			}
		}
		// The message names the place, so a failed pick shows which step broke.
		throw new AssertionError(name + " not in the grid");
	}

	/** Picks province, city and district (全市 for the whole city) in the car-source filter popup. */
	private static void filter(Object fragment, String... places) {
		// Every place is picked in the same grid, one after another. The grid is expected to move
		// on from provinces to cities to districts after each pick, so the places must come in
		// that order.
		for (String place : places) {
			pick(((PopupWindow) field(fragment, "popWindowCity")).getContentView().findViewById(R.id.gv_popStart), place);
		}
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static MainActivity main(int index) {
		// The "index" extra picks the tab MainActivity opens on: these tests use 1 for trucks and
		// 2 for published goods.
		Intent intent = new Intent(context(), MainActivity.class).putExtra("index", index);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void findTrucksByRouteAndLengthThenCallADriver() {
		signIn("13900410000", "ownerGoods");
		// 21 drivers share the city route and the 17.5 length. That is one more than a page of 20,
		// so a second page exists.
		for (int i = 0; i < 21; i++) {
			driver(String.format("139004110%02d", i), "17.5", "520100", "0", "530100");
		}
		driver("13900414000", "17.5", "0", "520103", "530100"); // a district route, as AddLineActivity sends it
		// This is the only 9.6 m truck bound for 530100. The other 9.6 m driver goes to 510100, so
		// the later length filter leaves exactly one row.
		Session nine = driver("13900412000", "9.6", "520100", "0", "530100");
		driver("13900413000", "9.6", "520100", "0", "510100");
		MainActivity main = main(1);
		Object cars = field(main, "carSourceFragment");
		ListView lv = main.findViewById(R.id.lv_fragmentGoods);
		// The first page holds 20 of the 24 seeded routes.
		waitUntil(() -> rows(lv).size() == 20);

		click(main, R.id.rl_topBarS);
		filter(cars, "贵州省", "贵阳市", "全市");
		// Checking the first row as well makes the wait hold out for the filtered reply, since the
		// unfiltered page also has 20 rows. The newest route, to 成都市, comes first.
		waitUntil(() -> rows(lv).size() == 20 && rows(lv).get(0).startsWith("贵阳市 ---- 成都市|"));
		click(main, R.id.rl_topBarE);
		filter(cars, "云南省", "昆明市", "全市");
		waitUntil(() -> rows(lv).size() == 20);
		// With both ends set, 23 routes match: 21 city routes, the district route and the 9.6 m
		// one. The one seeded last leads.
		assertTrue(rows(lv).get(0), rows(lv).get(0).contains("贵阳市 ---- 昆明市|厢式车|9.6米|联系人:司机12000|"));
		// The adapter's last position is the footer, so this click loads the next page.
		lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
		waitUntil(() -> rows(lv).size() == 23);
		// Rows run from newest to oldest, so the first driver seeded lands last, at index 22.
		assertTrue(rows(lv).get(22), rows(lv).get(22).startsWith("贵阳市 ---- 昆明市|厢式车|17.5米|联系人:司机11000|"));
		// The district route matches a whole-city start filter, and its row names the district.
		assertTrue(rows(lv).get(1), rows(lv).get(1).startsWith("云岩区 ---- 昆明市|"));

		click(main, R.id.rl_topBarCarType);
		// No truck is 18 m long, so the list gives way to the no-data hint, which names both
		// cities.
		filter(cars, "18米");
		waitUntil(() -> main.findViewById(R.id.ll_goodsNo).getVisibility() == View.VISIBLE);
		assertEquals("贵阳市到昆明市暂时无车源", text(main.getWindow().getDecorView(), R.id.tv_noDataHint));
		click(main, R.id.rl_topBarCarType);
		filter(cars, "9.6米");
		waitUntil(() -> rows(lv).size() == 1);

		// getChildAt counts the header, so skipping it gives the first data row.
		View row = lv.getChildAt(lv.getHeaderViewsCount());
		click(row.findViewById(R.id.btn_carSourceGrab));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The confirm dialog shows the driver's login name, and confirming it starts ACTION_CALL
		// with a tel: URI for that number.
		assertEquals("确定拨打电话 " + nine.loginName + " 吗？", text(dialog.getWindow().getDecorView(), R.id.tv_dialogLowFifty));
		dialog.findViewById(R.id.tv_dialogCallSure).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + nine.loginName, call.getDataString());

		// a province keeps through load more, refresh and a city pick on the other side; 全国 and 全市 clear the old pick
		click(main, R.id.rl_topBarCarType);
		// 不限 drops the length filter again.
		filter(cars, "不限");
		waitUntil(() -> rows(lv).size() == 20);
		click(main, R.id.rl_topBarE);
		// The second 云南省 is picked from the next grid, which leaves the end at the whole province
		// rather than a city.
		filter(cars, "云南省", "云南省");
		waitUntil(() -> rows(lv).size() == 20);
		lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
		waitUntil(() -> rows(lv).size() == 23);
		// A pull to refresh drops the list back to a single page of 20.
		DriverGoodsTest.pull((XListView) lv);
		waitUntil(() -> rows(lv).size() == 20);
		// The 成都市 route is still not on top, so the province pick on the end side survived both
		// load more and refresh.
		assertTrue(rows(lv).get(0), rows(lv).get(0).startsWith("贵阳市 ---- 昆明市|"));
		click(main, R.id.rl_topBarS);
		filter(cars, "贵州省", "贵阳市", "云岩区");
		waitUntil(() -> rows(lv).size() == 20);
		// After a district pick on the start side, the city routes still lead and the end province
		// is kept.
		assertTrue(rows(lv).get(0), rows(lv).get(0).startsWith("贵阳市 ---- 昆明市|"));
		click(main, R.id.rl_topBarE);
		filter(cars, "全国");
		waitUntil(() -> rows(lv).size() == 20);
		// 全国 clears the end, so the 成都市 route leads again.
		assertTrue(rows(lv).get(0), rows(lv).get(0).startsWith("贵阳市 ---- 成都市|"));
		click(main, R.id.rl_topBarS);
		filter(cars, "贵州省", "六盘水市", "全市");
		waitUntil(() -> main.findViewById(R.id.ll_goodsNo).getVisibility() == View.VISIBLE);
		// The hint joins the start city and the cleared end as "<start>到<end>暂时无车源".
		assertEquals("六盘水市到全国暂时无车源", text(main.getWindow().getDecorView(), R.id.tv_noDataHint));
	}

	@Test
	public void templatesByDateLoadMoreAndOpenShipment() throws Exception {
		Session owner = signIn("13900420000", "ownerGoods");
		goods(owner.userId, "2025-12-30", "旧货单");
		goods(owner.userId, "2025-12-30", "水泥");
		// These 19 items plus the two above make 21 on the newer dates, so the first page of 20
		// ends with 水泥 and 旧货单 spills onto page 2. The 20 older items bring the total to 41.
		for (int i = 0; i < 19; i++) {
			goods(owner.userId, "2025-12-31", "钢材" + i);
		}
		for (int i = 0; i < 20; i++) {
			goods(owner.userId, "2025-12-29", "木材" + i);
		}
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(context(), MainActivity.class).putExtra("index", 2)).setup();
		MainActivity main = c.get();
		ListView lv = main.findViewById(R.id.lv_fmShipment);
		waitUntil(() -> rows(lv).size() == 20);
		// The date appears only on the first row of each date; later rows of the same date start
		// with the name.
		assertEquals("2025-12-31|钢材18|贵阳市---昆明市|", rows(lv).get(0));
		assertEquals("钢材17|贵阳市---昆明市|", rows(lv).get(1));
		assertEquals("2025-12-30|水泥|贵阳市---昆明市|", rows(lv).get(19));
		lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0); // the moredata footer
		advance(1300);
		lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0); // again before the reply: no second page asked
		advance(1300);
		waitUntil(() -> rows(lv).size() == 40); // the next page goes below the first
		// The pause gives a second request, had one gone out, time to return; the count staying at
		// 40 shows that none did.
		Thread.sleep(300);
		advance(10);
		assertEquals(40, rows(lv).size());
		assertEquals("2025-12-31|钢材18|贵阳市---昆明市|", rows(lv).get(0));
		// 旧货单 has no date because its date group began on the first page.
		assertEquals("旧货单|贵阳市---昆明市|", rows(lv).get(20));

		// Tapping a template opens the publish form filled from it, start and end cities included.
		lv.performItemClick(lv.getAdapter().getView(20, null, lv), 20, 20);
		ShipmentActivity edit = next(main, ShipmentActivity.class);
		waitUntil(() -> text(edit.getWindow().getDecorView(), R.id.et_shipmentGoodsName).equals("旧货单"));
		assertEquals("贵阳市", text(edit.getWindow().getDecorView(), R.id.tv_shipmentSelectS));
		assertEquals("昆明市", text(edit.getWindow().getDecorView(), R.id.tv_shipmentSelectE));
		c.pause().stop().restart().start().resume(); // back from the edit: page 0, then 加载更多 reaches page 2
		waitUntil(() -> rows(lv).size() == 20);
		lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
		advance(1300);
		// A single load more brings the list back to 40, so the page counter was reset along with
		// the list.
		waitUntil(() -> rows(lv).size() == 40);

		// The publish button opens an empty form whose phone field is filled with the login name.
		click(main, R.id.btn_fmShipment);
		View blank = next(main, ShipmentActivity.class).getWindow().getDecorView();
		assertEquals("请选择出发地", text(blank, R.id.tv_shipmentSelectS));
		assertEquals("", text(blank, R.id.et_shipmentGoodsName));
		assertEquals(owner.loginName, text(blank, R.id.et_shipmentPhone));
	}

	@Test
	public void publishChecksRequiredFieldsThenShowsInTemplates() {
		Session owner = signIn("13900430000", "ownerGoods");
		ShipmentActivity send = Robolectric.buildActivity(ShipmentActivity.class).setup().get();
		// Each send with a field missing stops at a toast for the first missing field, in the
		// order start, end, goods name, volume, contact. The weight is typed before the volume
		// check.
		click(send, R.id.btn_shipmentSend);
		assertEquals("请选择出发地", toast());
		click(send, R.id.rl_shipmentSelectS);
		for (String place : new String[] { "贵州省", "贵阳市", "云岩区" }) {
			pick(send.findViewById(R.id.gv_shipmentStart), place);
		}
		click(send, R.id.btn_shipmentSend);
		assertEquals("请选择目的地", toast());
		click(send, R.id.rl_shipmentSelectE);
		// 全市 leaves the end area unset, and it is stored as "0".
		for (String place : new String[] { "云南省", "昆明市", "全市" }) {
			pick(send.findViewById(R.id.gv_shipmentEnd), place);
		}
		click(send, R.id.btn_shipmentSend);
		assertEquals("请输入货物名称", toast());
		type(send, R.id.et_shipmentGoodsName, "钢材");
		type(send, R.id.et_shipmentWeight, "30");
		click(send, R.id.btn_shipmentSend);
		assertEquals("请输入货物体积", toast());
		type(send, R.id.et_shipmentVolume, "20");
		click(send, R.id.btn_shipmentSend);
		assertEquals("请输入联系人", toast());
		type(send, R.id.et_shipmentName, "王经理");
		((Spinner) send.findViewById(R.id.sp_shipmentCarLength)).setSelection(12);
		type(send, R.id.et_shipmentPrice, "3500");
		type(send, R.id.et_shipmentTime, "2026-12-20 08:00");
		type(send, R.id.et_shipmentRemarks, "需要篷布");
		click(send, R.id.btn_shipmentSend);

		MainActivity main = next(send, MainActivity.class);
		// Sending returns to MainActivity on tab 2.
		assertEquals(2, main.getIntent().getIntExtra("index", 0));
		ListView lv = main.findViewById(R.id.lv_fmShipment);
		waitUntil(() -> rows(lv).size() == 1);
		// The new template's row shows the district as its start.
		assertTrue(rows(lv).get(0), rows(lv).get(0).endsWith("|钢材|云岩区---昆明市|"));
		// what drivers' goods list and goods detail read from the store
		Store.Goods goods = server.store().goods.get(server.store().goods.size() - 1);
		assertEquals(owner.userId, goods.goodsUserId);
		// Spinner position 12 is stored as driverLen 9.6. The district pick fills startArea, while
		// 全市 leaves endArea at "0".
		String[] expected = { "startProvince", "520000", "startCity", "520100", "startArea", "520103", "endProvince",
				"530000", "endCity", "530100", "endArea", "0", "goodsName", "钢材", "goodsWeight", "30", "goodsVolume", "20",
				"driverLen", "9.6", "goodsPrice", "3500", "submitTime", "2026-12-20 08:00", "name", "王经理", "phone",
				owner.loginName, "remarks", "需要篷布", "roleId", "6" };
		// The array holds key/value pairs, and the key serves as each assertion's message.
		for (int i = 0; i < expected.length; i += 2) {
			assertEquals(expected[i], expected[i + 1], Json.str(goods.fields, expected[i]));
		}
		assertEquals("[\"0\",\"0\",\"0\"]", goods.fields.get("labelValue").toString());
		// a driver finds them in the goods list
		signIn("13900430001", "driver");
		// Built without an index, MainActivity opens the driver's goods list.
		ListView goodsList = Robolectric.buildActivity(MainActivity.class).setup().get()
				.findViewById(R.id.lv_fragmentGoods);
		// A one-element array lets the lambda hand back the position it found.
		int[] row = new int[1];
		// The list also holds other goods and items that are not GoodsInfoEntity, so the row is
		// found by goodsId.
		waitUntil(() -> {
			for (int i = 0; goodsList.getAdapter() != null && i < goodsList.getAdapter().getCount(); i++) {
				Object item = goodsList.getAdapter().getItem(i);
				if (item instanceof GoodsInfoEntity && goods.goodsId.equals(((GoodsInfoEntity) item).goodsId)) {
					row[0] = i;
					return true;
				}
			}
			return false;
		});
		assertEquals("2026-12-20 08:00", text(goodsList.getAdapter().getView(row[0], null, goodsList),
				R.id.tv_goodsItemTime)); // the loading time the owner typed
	}

	@Test
	public void aStaleSessionOnTheTruckListSignsInAgain() {
		signIn("13900440000", "ownerGoods");
		// Overwrites the stored user info with values the server does not hold, so loading the
		// truck list fails the session check.
		SharePreferenceUtil.saveUserInfo(context(), "0", "stale", "13900440000", "5", 300000L);
		MainActivity main = main(1);
		// The truck list sends the user to sign-in and finishes MainActivity.
		next(main, LoginActivity.class);
		assertTrue(main.isFinishing());
	}
}
