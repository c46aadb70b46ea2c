/*
 * Drives the driver's goods list and the screens it leads to against the test server. Goods are
 * published server-side under a cargo owner, and a driver signs in on the app with a saved current
 * city. The tests read the list through its wrapped adapter and its on-screen rows, and they work
 * the filter popups by tapping grid cells. They then follow dialogs, started activities and server
 * state. The popup and menu windows are reached through the fragment's private fields, and because
 * replies arrive asynchronously, every check on loaded data goes through waitUntil.
 */
package com.syvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.syvovik.activity.AdDetailActivity;
import com.syvovik.activity.AddLineActivity;
import com.syvovik.activity.BusinessCreditActivity;
import com.syvovik.activity.CaptureActivity;
import com.syvovik.activity.LoginActivity;
import com.syvovik.activity.MainActivity;
import com.syvovik.activity.OpinionActivity;
import com.syvovik.activity.OrderDetailActivity;
import com.syvovik.activity.R;
import com.syvovik.activity.WLPWebView;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.server.Session;
import com.syvovik.server.Store;
import com.syvovik.ui.XListView;
import com.syvovik.util.ConfigUtil;
import com.syvovik.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The driver's 货源 tab (GoodsFragment), grabbing a load, goods detail, shipper credit, the banner and the "+" menu. */
public class DriverGoodsTest extends AppTestBase {

	/** A cargo owner (signed in on the replacement only) publishes goods the way submitgoodsnews stores them. */
	static String publish(String ownerPhone, String startCity, String startArea, String endCity, String endArea,
			String driverLen, String price) {
		// The fixed name, weight, volume, remarks and owner name are what the detail and credit
		// tests read back. On screen, a price of "0" shows as 电话面议 and a truck length of "0" as
		// 不限.
		JsonObject fields = new JsonObject();
		fields.addProperty("startCity", startCity);
		fields.addProperty("startArea", startArea);
		fields.addProperty("endCity", endCity);
		fields.addProperty("endArea", endArea);
		fields.addProperty("driverLen", driverLen);
		fields.addProperty("goodsPrice", price);
		fields.addProperty("goodsName", "水泥");
		fields.addProperty("goodsWeight", "12");
		fields.addProperty("goodsVolume", "30");
		fields.addProperty("remarks", "需要篷布");
		fields.addProperty("submitTime", "2026-12-20 08:00"); // the loading time
		fields.addProperty("name", "王先生");
		fields.addProperty("phone", ownerPhone);
		// An owner the server already knows keeps its user id, so several goods from one phone
		// share an owner. Otherwise the phone is signed in on the server only, not on the app.
		String ownerId = server.store().userByPhone(ownerPhone) != null
				? server.store().userByPhone(ownerPhone).userId : server.signIn(ownerPhone).userId;
		return server.publishGoods(ownerId, fields);
	}

	/** The driver's main screen on 货源, the saved current city ("" = none) as the default start. */
	private static MainActivity main(String phone, String city, boolean certified) {
		driver(phone, certified);
		return open(city);
	}

	private static Session driver(String phone, boolean certified) {
		Session driver = signIn(phone, "driver");
		if (certified) {
			// Certification happens on the server. Without it, the grab button leads to the
			// certification dialog instead of the call.
			server.certify(driver.userId);
		}
		return driver;
	}

	private static MainActivity open(String city) {
		// The city must be saved before the activity is built, because the list takes it as its
		// default start when the screen starts. An empty city leaves no start filter, so goods
		// from every start load.
		SharePreferenceUtil.saveCurrentLoc(context(), city);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static XListView list(Activity main) {
		return (XListView) main.findViewById(R.id.lv_fragmentGoods);
	}

	/** The goodsIds the list shows, in order (row 0 of GoodsAdapter is the banner). */
	private static List<String> rows(Activity main) {
		List<String> ids = new ArrayList<String>();
		ListAdapter adapter = list(main).getAdapter();
		// The result stays empty until the list's adapter is wrapped with its header and footer
		// views. Index 0 of the wrapped adapter is the banner, so goods start at 1.
		if (adapter instanceof HeaderViewListAdapter) {
			ListAdapter goods = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			for (int i = 1; goods != null && i < goods.getCount(); i++) {
				ids.add(((GoodsInfoEntity) goods.getItem(i)).goodsId);
			}
		}
		return ids;
	}

	private static void waitRows(Activity main, String... ids) {
		try {
			waitUntil(() -> rows(main).equals(Arrays.asList(ids)));
		} catch (AssertionError e) {
			assertEquals(Arrays.asList(ids), rows(main));
		}
	}

	/** The n-th goods row view on screen. */
	private static View row(Activity main, int n) {
		// The 100 ms advance lets pending layout run so the list has children to inspect.
		advance(100);
		ListView lv = list(main);
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Only children with the goods-row id count, which skips the banner and any header or
			// footer. n is decremented only on those rows, so n = 1 passes the first goods row and
			// returns the second. The result is null if there are fewer rows.
			if (lv.getChildAt(i).getId() == R.id.rl_goodsItemOut && n-- == 0) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the grid cell showing name (a String cell, or a map cell holding that value). */
	static void pick(GridView grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object cell = grid.getAdapter().getItem(i);
			// A map cell matches when any of its values equals the name; any other cell must equal
			// the name exactly. The first match wins.
			if (cell instanceof Map ? ((Map<?, ?>) cell).containsValue(name) : name.equals(cell)) {
				// The position is passed as both position and id, with no view, which reaches the
				// grid's item listener like a tap on cell i.
				grid.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no cell " + name);
	}

	/** Opens a filter of the bar and taps the cells in turn (the last tap closes the popup, which reloads). */
	private static void filter(MainActivity main, int bar, String... cells) {
		click(main, bar);
		// The popup and its grid are fetched after the bar tap, since the tap is what shows the
		// popup. The start, end and truck-length bars all use the same gv_popStart grid.
		Object fragment = ReflectionHelpers.getField(main, "goodsFragment");
		PopupWindow popup = ReflectionHelpers.getField(fragment, "popWindowCity");
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.gv_popStart);
		for (String cell : cells) {
			// pick reads the adapter afresh on each tap, so when a province tap swaps in that
			// province's cities, the next name is looked up among them.
			pick(grid, cell);
		}
	}

	private static Dialog dialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(text, text(dialog.getWindow().getDecorView(), R.id.tv_dialogLowFifty));
		return dialog;
	}

	private static Intent call(Activity activity) {
		Intent[] started = new Intent[1];
		// The started intent is taken off the shadow's queue inside the lambda, so the holder
		// array keeps it for the assertions.
		waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CALL, started[0].getAction());
		return started[0];
	}

	@Test
	public void findGoodsStartsFromTheCurrentCityAndNarrowsByEndAndTruckLength() {
		// Only the first two goods start from the driver's current city, so the third never
		// appears. The list is newest first, so anyTruck comes before toSanya.
		String toSanya = publish("13500030001", "460100", "0", "460200", "0", "9.6", "0");
		String anyTruck = publish("13500030001", "460100", "460106", "520100", "0", "0", "0");
		publish("13500030001", "460200", "0", "460100", "0", "0", "0");
		MainActivity main = main("13500030101", "海口市", false);
		waitRows(main, anyTruck, toSanya);
		int handles = dbHandles(); // binding the rows again leaves no database handle open
		((BaseAdapter) ((HeaderViewListAdapter) list(main).getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		// The advance lets the rebinding that notifyDataSetChanged triggers run before the handle
		// count is compared again.
		advance(100);
		assertEquals(handles, dbHandles());
		assertEquals("海口市", text(main.getWindow().getDecorView(), R.id.tv_topBarSelectS));
		// Row 0 is anyTruck. Its start district is appended to the city name, its end area "0"
		// shows the city alone, and its truck length "0" reads 不限.
		assertEquals("海口市龙华区 ---- 贵阳市", text(row(main, 0), R.id.tv_fragmentStartEndPlace));
		assertEquals("需要车长:不限", text(row(main, 0), R.id.tv_goodsItemNeedType));

		// Each tap sequence ends on a cell that closes the popup and reloads. The end filter and
		// then each truck length therefore narrow the list that is already filtered.
		filter(main, R.id.rl_topBarE, "海南省", "三亚市", "全市");
		waitRows(main, toSanya);
		filter(main, R.id.rl_topBarCarType, "9.6米");
		waitRows(main, toSanya);
		filter(main, R.id.rl_topBarCarType, "4.2米");
		// A length that no goods needs leaves the list empty. The empty panel's hint is built from
		// the start city, the end city and the truck length.
		View noGoods = main.findViewById(R.id.ll_goodsNo);
		waitUntil(() -> noGoods.getVisibility() == View.VISIBLE);
		assertEquals("海口市到三亚市4.2米的车暂时无货源", text(noGoods, R.id.tv_noDataHint));
	}

	@Test
	public void filtersByProvinceDistrictAndNationwideAlsoOnRefresh() {
		String chengdu = publish("13500030002", "510100", "0", "530100", "0", "0", "0");
		String jinjiang = publish("13500030002", "510100", "510104", "530300", "0", "0", "0");
		String mianyang = publish("13500030002", "510700", "0", "530100", "0", "0", "0");
		String toHaikou = publish("13500030002", "510100", "0", "460100", "0", "0", "0");
		String yunnan = publish("13500030002", "530100", "0", "530300", "0", "0", "0");
		// With no saved city there is no start filter, so goods from every start load.
		MainActivity main = main("13500030102", "", false);
		waitUntil(() -> rows(main).containsAll(Arrays.asList(yunnan, mianyang)));
		// Tapping the province name twice keeps the whole province rather than one city, as the
		// four expected rows show: every goods starting anywhere in it, newest first.
		filter(main, R.id.rl_topBarS, "四川省", "四川省");
		waitRows(main, toHaikou, mianyang, jinjiang, chengdu);
		// The end filter combines with the start filter, and toHaikou, whose end lies outside the
		// chosen province, drops out.
		filter(main, R.id.rl_topBarE, "云南省", "云南省");
		waitRows(main, mianyang, jinjiang, chengdu);
		// 全国 lifts the end filter again while the start province stays.
		filter(main, R.id.rl_topBarE, "全国");
		waitRows(main, toHaikou, mianyang, jinjiang, chengdu);
		// A pull-to-refresh reloads with the same filters, so the rows do not change.
		pull(list(main));
		waitRows(main, toHaikou, mianyang, jinjiang, chengdu);
		// A district start keeps only the goods published from that district. 全市 then widens it to
		// the whole city, district goods included, while mianyang, which starts in another city,
		// stays out.
		filter(main, R.id.rl_topBarS, "四川省", "成都市", "锦江区");
		waitRows(main, jinjiang);
		filter(main, R.id.rl_topBarS, "四川省", "成都市", "全市");
		waitRows(main, toHaikou, jinjiang, chengdu);
		// Adding a city-wide end leaves only chengdu, because jinjiang's end code differs.
		filter(main, R.id.rl_topBarE, "云南省", "昆明市", "全市");
		waitRows(main, chengdu);
	}

	/** Pulls the list down past the refresh height and lets go. */
	static void pull(XListView lv) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y = 10 and is dragged to 400, far past the refresh height,
		// before lifting; every event is at x = 100.
		int[][] pull = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 },
				{ MotionEvent.ACTION_MOVE, 80 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } };
		for (int[] e : pull) {
			// Java evaluates arguments left to right, so each event gets the old t as its down
			// time and t + 10 as its event time, which spaces the events 10 ms apart.
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, e[0], 100, e[1], 0));
		}
	}

	@Test
	public void pullToRefreshAndLoadMorePageTheList() {
		List<String> newest = new ArrayList<String>();
		// add(0, ...) puts each new id in front, matching the list's newest-first order. 25 goods
		// are more than the 20 that one page holds.
		for (int i = 0; i < 25; i++) {
			newest.add(0, publish("13500030003", "530400", "0", "530500", "0", "0", "0"));
		}
		MainActivity main = main("13500030103", "玉溪市", false);
		waitRows(main, newest.subList(0, 20).toArray(new String[0]));
		XListView lv = list(main);
		// The last adapter position is the footer, and tapping it loads the next page, here the
		// remaining five goods.
		lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
		waitRows(main, newest.toArray(new String[0]));
		// A second footer tap finds nothing more. The rows stay as they are, and the data area
		// stays visible instead of the empty panel.
		lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
		advance(500);
		waitRows(main, newest.toArray(new String[0]));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_goodsData).getVisibility());

		newest.add(0, publish("13500030003", "530400", "0", "530500", "0", "0", "0"));
		// The refresh replaces both loaded pages with the first page again, which now starts with
		// the goods published last.
		pull(lv);
		waitRows(main, newest.subList(0, 20).toArray(new String[0]));
	}

	@Test
	public void offlinePanelRefreshReloads() {
		String goods = publish("13500030004", "530600", "0", "530700", "0", "0", "0");
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(ConnectivityManager.class);
		// The current network info is kept so it can be restored after the offline start.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, the screen shows the offline panel and loads no rows.
		MainActivity main = main("13500030104", "昭通市", false);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_intentNo).getVisibility());
		assertTrue(rows(main).isEmpty());
		shadowOf(cm).setActiveNetworkInfo(online);
		// Once the network is back, the panel's refresh button retries the load.
		click(main, R.id.tv_falsh);
		waitUntil(() -> rows(main).contains(goods));
		assertEquals(View.GONE, main.findViewById(R.id.rl_intentNo).getVisibility());
	}

	@Test
	public void certifiedDriverGrabsALoadThenDialsAndTakenGoodsAreRefused() {
		String goods = publish("13500030005", "530500", "0", "530800", "0", "0", "0");
		// The late driver signs in and opens the list first. main() then signs in the second
		// driver, whose saved user info replaces the late driver's, so the grab below is made by
		// the second driver.
		Session lateDriver = driver("13500030205", true);
		MainActivity late = open("保山市");
		waitRows(late, goods);
		MainActivity main = main("13500030105", "保山市", true);
		waitRows(main, goods);
		Button grab = (Button) row(main, 0).findViewById(R.id.btn_goodsItemGrab);
		assertTrue(grab.isEnabled());
		click(grab);
		// A certified driver's grab asks for confirmation and names the owner's phone.
		Dialog dialog = dialog("确定抢单并拨打电话 13500030005 吗？");
		click(dialog.getWindow().findViewById(R.id.tv_dialogCallSure));
		assertEquals("tel:13500030005", call(main).getData().toString());
		// After the call, the button is disabled and the server marks the goods taken with
		// orderState "1".
		assertFalse(grab.isEnabled());
		assertEquals("1", server.store().goodsById(goods).orderState);
		// The store is shared with the server's threads, so it is read under its lock.
		synchronized (server.store()) {
			Store.Order order = server.store().orders.get(server.store().orders.size() - 1);
			assertEquals(goods, order.goodsId);
			assertEquals(SharePreferenceUtil.getSharedUserInfo(context()).getUserId(), order.driverUserId);
		}

		// the other driver's list still shows the load free: the grab is refused and nothing is dialled
		SharePreferenceUtil.saveUserInfo(context(), lateDriver.userId, lateDriver.token, lateDriver.loginName,
				lateDriver.roleId, lateDriver.refreshLocationInterval);
		// With the late driver saved as the user again, grabbing from the stale row and confirming
		// must end in the refusal toast and start no call.
		click(row(late, 0).findViewById(R.id.btn_goodsItemGrab));
		click(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_dialogCallSure));
		waitUntil(() -> "该货源已被抢".equals(toast()));
		assertNull(shadowOf(late).getNextStartedActivity());
	}

	@Test
	public void uncertifiedDriverGetsTheCertificationDialog() {
		String goods = publish("13500030006", "460300", "0", "530900", "0", "0", "0");
		MainActivity main = main("13500030106", "三沙市", false);
		waitUntil(() -> rows(main).contains(goods));
		click(row(main, 0).findViewById(R.id.btn_goodsItemGrab));
		// Confirming the certification dialog opens the explanation page, and the goods stay
		// untaken with orderState "0".
		Dialog dialog = dialog("您还没有通过认证，认证通过后才能抢单");
		click(dialog.getWindow().findViewById(R.id.tv_dialogCallSure));
		WLPWebView page = next(main, WLPWebView.class);
		assertEquals("认证说明", text(page.getWindow().getDecorView(), R.id.tv_wlpTitle));
		assertEquals("0", server.store().goodsById(goods).orderState);
	}

	@Test
	public void goodsDetailShowsTheLoadAndGrabs() {
		String goods = publish("13500030007", "530900", "530902", "460100", "0", "9.6", "3500");
		MainActivity main = main("13500030107", "临沧市", true);
		waitRows(main, goods);
		// Tapping the row body, not its button, opens the detail. The detail fills in
		// asynchronously, so the test waits for its content frame to show.
		click(row(main, 0));
		OrderDetailActivity detail = next(main, OrderDetailActivity.class);
		View screen = detail.getWindow().getDecorView();
		waitUntil(() -> detail.findViewById(R.id.fl_orderDetail).getVisibility() == View.VISIBLE);
		// The start joins city and district, and the end area "0" shows the city alone. The price
		// "3500" gets the 元 suffix, and the goods line joins name, volume and weight as published.
		assertEquals("临沧市临翔区", text(screen, R.id.tv_orderStart));
		assertEquals("海口市", text(screen, R.id.tv_orderEnd));
		assertEquals("3500元", text(screen, R.id.tv_orderDetailPriceOrange));
		assertEquals("水泥  30方  12吨", text(screen, R.id.tv_orderDetailGoods));
		assertEquals("9.6米", text(screen, R.id.tv_orderDetailCar));
		assertEquals("王先生", text(screen, R.id.tv_orderDetailUserCar));
		assertEquals("需要篷布", text(screen, R.id.tv_shipmentRemarkShow));
		assertEquals("2026-12-20 08:00", text(screen, R.id.tv_orderDetailInstallTime));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_orderDetailNo).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.tv_orderDetailGoodsGo).getVisibility());

		// Grabbing from the detail goes through the same confirm-and-call path as the list.
		click(detail, R.id.btn_orderDetail);
		click(dialog("确定抢单并拨打电话 13500030007 吗？").getWindow().findViewById(R.id.tv_dialogCallSure));
		assertEquals("tel:13500030007", call(detail).getData().toString());
		assertFalse(detail.findViewById(R.id.btn_orderDetail).isEnabled());
		assertEquals("1", server.store().goodsById(goods).orderState);
	}

	@Test
	public void ownGoodsCannotBeGrabbedAndNoPriceReadsPhoneNegotiated() {
		// The driver signs in with the owner's phone, so the goods are the driver's own.
		String own = publish("13500030108", "532300", "0", "460100", "0", "0", "0");
		MainActivity main = main("13500030108", "楚雄彝族自治州", true);
		waitRows(main, own);
		// Own goods cannot be grabbed, neither from the list row nor from the detail.
		assertFalse(row(main, 0).findViewById(R.id.btn_goodsItemGrab).isEnabled());
		click(row(main, 0));
		OrderDetailActivity detail = next(main, OrderDetailActivity.class);
		waitUntil(() -> detail.findViewById(R.id.fl_orderDetail).getVisibility() == View.VISIBLE);
		assertEquals("电话面议", text(detail.getWindow().getDecorView(), R.id.tv_orderDetailPriceOrange));
		assertFalse(detail.findViewById(R.id.btn_orderDetail).isEnabled());
	}

	@Test
	public void shipperCreditShowsTheAverageStarsAndComments() {
		String goods = publish("13500030009", "532500", "0", "460200", "0", "0", "0");
		// The shipper's id is looked up after publish so that the comments below attach to that
		// user.
		String shipper = server.store().userByPhone("13500030009").userId;
		synchronized (server.store()) {
			// Scores of 4.0 and 5.0 average to the 4.5 stars checked below.
			server.store().comments.add(new Store.Comment(shipper, "13500039991", "4.0", "装货快", "2026年01月02日 10:00:00", "x"));
			server.store().comments.add(new Store.Comment(shipper, "13500039992", "5.0", "结款及时", "2026年01月03日 10:00:00", "y"));
		}
		driver("13500030109", false);
		Intent intent = new Intent(context(), OrderDetailActivity.class).putExtra("goodsId", goods)
				.putExtra("goodsUserId", shipper).putExtra("coStatusCode", "2").putExtra("peStatusCode", "0");
		// The detail is opened straight from an intent, with the goods, the shipper and two status
		// codes as extras, instead of through the list.
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		waitUntil(() -> detail.findViewById(R.id.fl_orderDetail).getVisibility() == View.VISIBLE);
		click(detail, R.id.rl_orderDetailBussiness);
		BusinessCreditActivity credit = next(detail, BusinessCreditActivity.class);
		RatingBar stars = (RatingBar) credit.findViewById(R.id.rb_bussinessRatingBar);
		waitUntil(() -> stars.getRating() == 4.5f);
		ListView comments = (ListView) credit.findViewById(R.id.lv_bussiness);
		assertEquals(2, comments.getAdapter().getCount());
		// The comment with the later time comes first.
		assertEquals("13500039992", ((GoodsInfoEntity) comments.getAdapter().getItem(0)).commentLoginName);
		View screen = credit.getWindow().getDecorView();
		assertEquals("王先生", text(screen, R.id.tv_bussinessUser));
		assertEquals("未认证", text(screen, R.id.tv_bussinessVerified));
		assertEquals("已认证", text(screen, R.id.tv_bussinessIdentityCom));
		assertEquals("未认证", text(screen, R.id.tv_bussinessIdentityPer));

		// a shipper nobody rated yet: no stars, no comments
		intent.putExtra("goodsUserId", server.signIn("13500030019").userId).putExtra("name", "李女士")
				.putExtra("verified", "1");
		// The same intent, now naming a freshly signed-in user with no comments, opens the credit
		// screen directly. The test waits for the adapter because the rating is 0 both before and
		// after the load.
		BusinessCreditActivity none = Robolectric.buildActivity(BusinessCreditActivity.class, intent).setup().get();
		waitUntil(() -> ((ListView) none.findViewById(R.id.lv_bussiness)).getAdapter() != null);
		assertEquals(0f, ((RatingBar) none.findViewById(R.id.rb_bussinessRatingBar)).getRating(), 0f);
		assertEquals(0, ((ListView) none.findViewById(R.id.lv_bussiness)).getAdapter().getCount());
	}

	@Test
	public void bannerTapCountsTheClickAndOpensTheAdPage() {
		publish("13500030010", "530700", "0", "460100", "0", "0", "0");
		// The count is read before the tap, so the check below needs only an increase of exactly
		// one.
		int clicks = server.adClicks("101");
		MainActivity main = main("13500030110", "丽江市", false);
		ViewPager[] pager = new ViewPager[1];
		// The wait ends once the pager has its single ad page and that page's view has been
		// created.
		waitUntil(() -> (pager[0] = (ViewPager) main.findViewById(R.id.vg_kZhuYeMessage)) != null
				&& pager[0].getAdapter() != null && pager[0].getAdapter().getCount() == 1 && pager[0].getChildCount() == 1);
		assertTrue(pager[0].getHeight() > 0);
		// Drawables are compared by ConstantState, because each getDrawable call returns a new
		// instance.
		assertEquals(main.getDrawable(R.drawable.img_dot_goldsmall).getConstantState(),
				main.findViewById(R.id.view_kZhuYeDot1).getBackground().getConstantState());
		click(pager[0].getChildAt(0));
		AdDetailActivity ad = next(main, AdDetailActivity.class);
		assertEquals("货运险限时优惠", text(ad.getWindow().getDecorView(), R.id.tv_wlpTitle));
		WebView page = (WebView) ad.findViewById(R.id.wv_mianze);
		assertEquals(server.baseUrl() + "/files/ad-101.html", shadowOf(page).getLastLoadedUrl());
		// The count is checked with a wait because it changes only when the server handles the
		// click.
		waitUntil(() -> server.adClicks("101") == clicks + 1);
	}

	@Test
	public void plusMenuOpensItsScreensAndCustomerServiceDialsAfterTheDialog() {
		MainActivity main = main("13500030111", "", false);
		Object fragment = ReflectionHelpers.getField(main, "goodsFragment");
		// items and screens are parallel arrays, so tapping item i must open screens[i].
		int[] items = { R.id.ll_addOpinion, R.id.ll_addPublishRichScan, R.id.ll_addPublishLine, R.id.ll_addHelp };
		Class<?>[] screens = { OpinionActivity.class, CaptureActivity.class, AddLineActivity.class, WLPWebView.class };
		for (int i = 0; i < items.length; i++) {
			click(main, R.id.iv_wlpAdd);
			// The popup is read from the fragment after each plus tap, once it is showing. The
			// publish-goods entry must be hidden for a driver.
			PopupWindow menu = ReflectionHelpers.getField(fragment, "popWindow");
			assertEquals(View.GONE, menu.getContentView().findViewById(R.id.ll_addPublishShipment).getVisibility());
			click(menu.getContentView().findViewById(items[i]));
			Activity screen = next(main, screens[i].asSubclass(Activity.class));
			// Choosing an entry must also dismiss the menu.
			assertFalse(menu.isShowing());
			if (screen instanceof WLPWebView) {
				assertEquals("软件帮助", text(screen.getWindow().getDecorView(), R.id.tv_wlpTitle));
				assertEquals(ConfigUtil.WEBVIEW_TAG_HELP, screen.getIntent().getIntExtra(ConfigUtil.KEY_WEBVIEW, 0));
			}
		}
		click(main, R.id.iv_wlpAdd);
		PopupWindow menu = ReflectionHelpers.getField(fragment, "popWindow");
		click(menu.getContentView().findViewById(R.id.ll_addService));
		// Customer service starts nothing until its dialog is confirmed.
		assertNull(shadowOf(main).getNextStartedActivity());
		click(dialog("确定拨打电话 400-000-0000 吗？").getWindow().findViewById(R.id.tv_dialogCallSure));
		assertEquals("tel:400-000-0000", call(main).getData().toString());
	}

	@Test
	public void anExpiredSessionOnTheListGoesBackToSignIn() {
		driver("13500030112", false);
		// Signing in again on the server with the same phone leaves the app holding an outdated
		// session, so the list's first request is rejected.
		server.signIn("13500030112");
		MainActivity main = open("普洱市");
		next(main, LoginActivity.class);
		assertTrue(main.isFinishing());
		assertEquals("登录已失效，请重新登录", toast());
	}
}
