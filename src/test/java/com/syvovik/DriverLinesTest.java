/*
 * Tests the driver's common-routes tab against the test server. Routes are added through
 * AddLineActivity or written straight into the server's store, and goods are published under one
 * owner. The tab reloads when the main activity is paused and resumed. Rows are read from the
 * visible list children as the location text plus the new-goods badge. Each route's push tag,
 * built from its start and end codes, is checked in the push library's tag set as routes are added
 * and deleted.
 */
package com.syvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.syvovik.activity.AddLineActivity;
import com.syvovik.activity.LineGoodsListActivity;
import com.syvovik.activity.MainActivity;
import com.syvovik.activity.R;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.server.Store;
import com.syvovik.ui.XListView;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The driver's 线路 tab (LineFragment): common routes, adding (AddLineActivity), deleting, a route's goods. */
public class DriverLinesTest extends AppTestBase {

	/**
	 * Every goods published in this file comes from this one owner.
	 */
	private static final String OWNER = "13500040001";

	/** The driver's main screen switched to the 线路 tab. */
	private static ActivityController<MainActivity> linesTab(String phone) {
		signIn(phone, "driver");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		click(main.get(), R.id.rl_bottomLine);
		// The advance lets the tab switch run before the caller inspects the tab.
		advance(100);
		// The controller is returned instead of the activity so that tests can pause and resume
		// it, which reloads the routes.
		return main;
	}

	/** Adds a route on AddLineActivity: each side is province, city and then a district or 全市. */
	private static AddLineActivity addRoute(String[] start, String[] end) {
		// The caller decides what success means: a saved route finishes the activity, and a
		// rejected one leaves it open with a toast.
		AddLineActivity add = Robolectric.buildActivity(AddLineActivity.class).setup().get();
		choose(add, R.id.rl_lineSelectS, R.id.gv_lineStart, start);
		choose(add, R.id.rl_lineSelectE, R.id.gv_lineEnd, end);
		click(add, R.id.btn_fmLineSave);
		return add;
	}

	private static void choose(AddLineActivity add, int select, int grid, String[] cells) {
		click(add, select);
		// Tapping a side's selector must show its grid's container before any cell can be picked.
		assertEquals(View.VISIBLE, ((View) add.findViewById(grid).getParent()).getVisibility());
		for (String cell : cells) {
			DriverGoodsTest.pick((GridView) add.findViewById(grid), cell);
		}
	}

	private static ListView routes(MainActivity main) {
		return (ListView) main.findViewById(R.id.lv_fmLine);
	}

	/** Route rows as "<start> ---- <end>|<badge or hidden>". */
	private static List<String> rows(MainActivity main) {
		List<String> rows = new ArrayList<String>();
		ListView lv = routes(main);
		// Only visible children are read, after a 100 ms advance for layout, and a hidden badge is
		// written as "-".
		advance(100);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View hint = lv.getChildAt(i).findViewById(R.id.tv_fmLineHint);
			rows.add(text(lv.getChildAt(i), R.id.tv_fmLineLocation) + "|"
					+ (hint.getVisibility() == View.VISIBLE ? text(lv.getChildAt(i), R.id.tv_fmLineHint) : "-"));
		}
		return rows;
	}

	private static void waitRows(MainActivity main, String... rows) {
		try {
			// A timed-out wait is repeated as assertEquals so that the failure lists the expected
			// and actual rows.
			waitUntil(() -> rows(main).equals(java.util.Arrays.asList(rows)));
		} catch (AssertionError e) {
			assertEquals(java.util.Arrays.asList(rows), rows(main));
		}
	}

	@Test
	public void addARouteFromTheEmptyTabAndSeeItsNewGoodsCounted() throws Exception {
		ActivityController<MainActivity> tab = linesTab("13500040101");
		MainActivity main = tab.get();
		View empty = main.findViewById(R.id.rl_lineNo);
		// A driver with no routes sees the empty panel.
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		click(main, R.id.iv_lineAdd);
		AddLineActivity add = next(main, AddLineActivity.class);
		choose(add, R.id.rl_lineSelectS, R.id.gv_lineStart, new String[] { "海南省", "儋州市", "全市" });
		choose(add, R.id.rl_lineSelectE, R.id.gv_lineEnd, new String[] { "云南省", "丽江市", "古城区" });
		// The selector shows the most specific choice: the city when 全市 is picked, otherwise the
		// district.
		assertEquals("儋州市", text(add.getWindow().getDecorView(), R.id.tv_lineSelectS));
		assertEquals("古城区", text(add.getWindow().getDecorView(), R.id.tv_lineSelectE));
		click(add, R.id.btn_fmLineSave);
		waitUntil(add::isFinishing);

		// After pausing and resuming, the tab shows the new route without a badge, since no goods
		// exist yet, and the route's push tag has been registered.
		tab.pause().resume();
		waitRows(main, "儋州市 ---- 古城区|-");
		assertEquals(View.GONE, empty.getVisibility());
		assertTrue(XGPushManager.getTags().contains("s460400,e530702"));

		// The route starts at a whole city and ends at one district. Goods from the city or from a
		// district in it count, so the first two make the badge 2. The third, bound for another
		// district, does not count.
		DriverGoodsTest.publish(OWNER, "460400", "0", "530700", "530702", "0", "0");
		DriverGoodsTest.publish(OWNER, "460400", "460401", "530700", "530702", "0", "0");
		DriverGoodsTest.publish(OWNER, "460400", "0", "530700", "530721", "0", "0");
		tab.pause().resume();
		waitRows(main, "儋州市 ---- 古城区|2");

		// more routes than the screen holds: a row scrolled in shows its own route, count, push tag and delete
		Store store = server.store();
		synchronized (store) {
			// Thirteen routes are written under the store's lock, since the server's threads share
			// it. String.format builds each start code; for example, i = 13 gives "321300".
			// Together with the first route, that makes 14 rows.
			for (int i = 1; i <= 13; i++) {
				store.lines.add(new Store.HabitLine(store.nextId(), store.userByPhone("13500040101").userId, "0",
						String.format("32%02d00", i), "0", "0", "320100", "0"));
			}
		}
		// This goods matches only the thirteenth added route.
		DriverGoodsTest.publish(OWNER, "321300", "0", "320100", "0", "0", "0");
		tab.pause().resume();
		ListView lv = routes(main);
		waitUntil(() -> lv.getAdapter().getCount() == 14);
		advance(100);
		int handles = dbHandles();
		// Scrolling 20 pixels at a time until position 13, the 14th route, is on screen binds
		// every row on the way.
		while (lv.getLastVisiblePosition() < 13) {
			lv.scrollListBy(20);
		}
		assertEquals(handles, dbHandles()); // rows bound on the way leave no database handle open
		List<String> shown = rows(main);
		assertEquals("宿迁市 ---- 南京市|1", shown.get(shown.size() - 1));
		assertTrue(XGPushManager.getTags().contains("s321300,e320100"));
		// After delete mode is switched on, the list is scrolled to its end again. The last row,
		// the route with the matching goods, is then deleted, and its push tag goes with it.
		click(main, R.id.btn_orderDelete);
		advance(100);
		while (lv.getLastVisiblePosition() < 13) {
			lv.scrollListBy(20);
		}
		click(lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.btn_fmLineDelete));
		waitUntil(() -> lv.getAdapter().getCount() == 13);
		assertFalse(XGPushManager.getTags().contains("s321300,e320100"));

		server.signIn("13500040101"); // the session ends elsewhere and the screen closes before the list's reply
		// Holding the store's lock while the activity goes through pause, stop and destroy keeps
		// any server work that locks the store from replying before the screen is gone.
		synchronized (server.store()) {
			tab.pause().resume().pause().stop().destroy();
		}
		// The sleep gives the server thread time to answer. The short advance then runs that reply
		// on the main looper, where it must not throw.
		Thread.sleep(500);
		advance(10); // the late "sign in again" reply finds no screen
	}

	@Test
	public void aRouteNeedsAStartAndAnEndAndIsKeptOnce() {
		signIn("13500040102", "driver");
		AddLineActivity add = Robolectric.buildActivity(AddLineActivity.class).setup().get();
		// The save checks the start first and then the end, and the screen stays open on either
		// toast.
		click(add, R.id.btn_fmLineSave);
		assertEquals("请选择出发地", toast());
		choose(add, R.id.rl_lineSelectS, R.id.gv_lineStart, new String[] { "福建省", "福州市", "全市" });
		click(add, R.id.btn_fmLineSave);
		assertEquals("请选择目的地", toast());
		assertFalse(add.isFinishing());

		AddLineActivity first = addRoute(new String[] { "福建省", "福州市", "全市" }, new String[] { "甘肃省", "兰州市", "全市" });
		waitUntil(first::isFinishing);
		// The server refuses a second identical route: a toast appears and the screen stays open.
		AddLineActivity again = addRoute(new String[] { "福建省", "福州市", "全市" }, new String[] { "甘肃省", "兰州市", "全市" });
		waitUntil(() -> "该线路已添加".equals(toast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void deleteModeRemovesRoutesAndTheirPushTags() {
		ActivityController<MainActivity> tab = linesTab("13500040103");
		// Each route is added and awaited before the tab reloads. A 全市 side is labelled with its
		// city, and a district side with its district.
		waitUntil(addRoute(new String[] { "云南省", "保山市", "全市" }, new String[] { "云南省", "普洱市", "思茅区" })::isFinishing);
		waitUntil(addRoute(new String[] { "云南省", "临沧市", "临翔区" }, new String[] { "云南省", "昭通市", "全市" })::isFinishing);
		MainActivity main = tab.pause().resume().get();
		waitRows(main, "保山市 ---- 思茅区|-", "临翔区 ---- 昭通市|-");
		assertTrue(XGPushManager.getTags().contains("s530500,e530802"));
		assertTrue(XGPushManager.getTags().contains("s530902,e530600"));

		// The same button toggles delete mode and reads 保存线路 while the mode is on. After layout,
		// each row shows its delete button.
		click(main, R.id.btn_orderDelete);
		assertEquals("保存线路", text(main.getWindow().getDecorView(), R.id.btn_orderDelete));
		advance(100);
		assertEquals(View.VISIBLE, routes(main).getChildAt(0).findViewById(R.id.btn_fmLineDelete).getVisibility());
		click(routes(main).getChildAt(0).findViewById(R.id.btn_fmLineDelete));
		// The row goes away once the server answers, and that route's push tag is unregistered.
		waitUntil(() -> routes(main).getAdapter().getCount() == 1);
		advance(100);
		assertFalse(XGPushManager.getTags().contains("s530500,e530802"));
		assertEquals("临翔区 ---- 昭通市", text(routes(main).getChildAt(0), R.id.tv_fmLineLocation));

		click(routes(main).getChildAt(0).findViewById(R.id.btn_fmLineDelete));
		View empty = main.findViewById(R.id.rl_lineNo);
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertFalse(XGPushManager.getTags().contains("s530902,e530600"));
		// After a reload the tab is still empty, which shows the deletions reached the server.
		tab.pause().resume();
		advance(500);
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aRouteOpensItsGoodsPageByPageAndClearsItsCount() {
		// The driver is certified on the server so that the grab below goes through to the call.
		server.certify(server.signIn("13500040104").userId);
		ActivityController<MainActivity> tab = linesTab("13500040104");
		waitUntil(addRoute(new String[] { "海南省", "三亚市", "全市" }, new String[] { "贵州省", "铜仁市", "全市" })::isFinishing);
		List<String> newest = new ArrayList<String>();
		for (int i = 0; i < 21; i++) {
			// 21 matching goods make one more than a page, kept newest first. The first has a
			// district start, which the city-wide route still counts. The extra goods below has a
			// different end code and is not counted.
			newest.add(0, DriverGoodsTest.publish(OWNER, "460200", i == 0 ? "460203" : "0", "520600", "0", "0", "0"));
		}
		DriverGoodsTest.publish(OWNER, "460200", "0", "520500", "0", "0", "0");
		MainActivity main = tab.pause().resume().get();
		waitRows(main, "三亚市 ---- 铜仁市|21");

		// Tapping the route opens its goods list, whose adapter has a header at position 0 and a
		// footer at the last position.
		routes(main).performItemClick(routes(main).getChildAt(0), 0, 0);
		LineGoodsListActivity goods = next(main, LineGoodsListActivity.class);
		XListView lv = (XListView) goods.findViewById(R.id.lv_lineGoods);
		waitUntil(() -> ids(lv).equals(newest.subList(0, 20)));
		advance(100);
		// Child 0 is the header, so child 1 holds the newest goods.
		Button first = lv.getChildAt(1).findViewById(R.id.btn_goodsItemGrab);
		click(first);
		click(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_dialogCallSure));
		waitUntil(() -> !first.isEnabled());
		assertTrue(lv.getChildAt(2).findViewById(R.id.btn_goodsItemGrab).isEnabled());
		// Once the grabbed row's view is recycled for a later position it must be enabled again,
		// so the grabbed state follows the goods and not the view.
		waitUntil(() -> { // scrolled on until the grabbed row's view shows another goods
			lv.scrollListBy(20);
			return lv.getPositionForView(first) > 1;
		});
		assertTrue(first.isEnabled());
		// The footer loads the last goods. A second tap finds none and shows the no-more toast
		// without changing the rows.
		lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
		waitUntil(() -> ids(lv).equals(newest));
		lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
		waitUntil(() -> "没有更多货源了".equals(toast()));
		assertEquals(newest, ids(lv));
		DriverGoodsTest.pull(lv);
		lv.scrollListBy(lv.getHeight() / 2); // the list scrolled before the reply
		// Even though the list moved, the refresh still resets it to the first page.
		waitUntil(() -> ids(lv).equals(newest.subList(0, 20)));
		lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
		waitUntil(() -> ids(lv).equals(newest));

		// Opening the route's goods cleared its new-goods count, so the badge is hidden after the
		// reload.
		tab.pause().resume();
		waitRows(main, "三亚市 ---- 铜仁市|-");
	}

	private static List<String> ids(XListView lv) {
		List<String> ids = new ArrayList<String>();
		// Reads positions 1 to count - 2, between the header and the footer. The result is empty
		// while the list has no adapter.
		for (int i = 1; lv.getAdapter() != null && i < lv.getAdapter().getCount() - 1; i++) {
			ids.add(((GoodsInfoEntity) lv.getAdapter().getItem(i)).goodsId);
		}
		return ids;
	}
}
