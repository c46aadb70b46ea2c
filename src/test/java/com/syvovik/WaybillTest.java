/*
 * Tests the driver's waybill list and the comment on a finished order against the in-process
 * server. Each test signs in a shipper and a driver, then seeds orders straight into the server's
 * store with order() and sets their status with advanceOrder. It then opens MyOrderActivity
 * through openWaybills and waits for the expected row count. The list loads asynchronously, so
 * every check after a load or a click waits with waitUntil. The last test also submits comments
 * through CommentActivity and reads them back on the shipper's BusinessCreditActivity.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.syvovik.activity.BusinessCreditActivity;
import com.syvovik.activity.CommentActivity;
import com.syvovik.activity.MyOrderActivity;
import com.syvovik.activity.R;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.server.Session;
import com.syvovik.server.Store;
import com.syvovik.ui.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** 我的运单 and the comment on a finished order. */
public class WaybillTest extends AppTestBase {

	/**
	 * Test only: the driver grabbed goods the owner published (createorder is not in this branch), Beijing 朝阳区 to
	 * 上海市; returns the orderId.
	 */
	private static String order(Session driver, Session owner, String goodsName) {
		// The shipper publishes the goods through the server as usual. The order is then added by
		// hand, so no request from the app is needed to create it.
		JsonObject fields = new JsonObject();
		fields.addProperty("startCity", "110100");
		fields.addProperty("startArea", "110105");
		fields.addProperty("endCity", "310100");
		fields.addProperty("endArea", "0");
		fields.addProperty("goodsName", goodsName);
		fields.addProperty("goodsWeight", "12");
		fields.addProperty("goodsVolume", "30");
		fields.addProperty("name", "王老板");
		String goodsId = server.publishGoods(owner.userId, fields);
		Store store = server.store();
		// The lock keeps nextId and the append together, so two orders can never get the same id
		// or be added half-way.
		synchronized (store) {
			Store.Order order = new Store.Order(store.nextId(), goodsId, driver.userId, owner.userId, store.now());
			store.orders.add(order);
			return order.orderId;
		}
	}

	/**
	 * Waits until the adapter exists and holds exactly the given number of order rows. A count
	 * that is too high or too low keeps the wait going.
	 */
	private static MyOrderActivity openWaybills(int rows) {
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView list = orders.findViewById(R.id.lv_myOrder);
		waitUntil(() -> list.getAdapter() != null && MyTabTest.rows(list) == rows);
		return orders;
	}

	@Test
	public void waybillsShowStatusCallTheShipperAndCommentOnlyWhenFinishedAndUncommented() {
		Session owner = server.signIn("13900061001");
		Session driver = signIn("13900061002", "driver");
		// Pairs of status values passed to advanceOrder, one new order each. The list shows them
		// newest first, so their labels appear in reverse order in shown.
		String[][] states = { { "0", "0" }, { "1", "0" }, { "1", "1" }, { "1", "2" }, { "1", "3" }, { "1", "3" } };
		for (String[] state : states) {
			server.advanceOrder(order(driver, owner, "钢材"), state[0], state[1]);
		}
		String commented = order(driver, owner, "水泥");
		server.advanceOrder(commented, "1", "3");
		synchronized (server.store()) {
			// The 水泥 order is the last one appended, so it is marked as already commented while
			// still showing as finished.
			server.store().orders.get(server.store().orders.size() - 1).commentedOn = "1";
		}

		// Six 钢材 orders plus the 水泥 one make seven rows.
		MyOrderActivity orders = openWaybills(7);
		ListView list = orders.findViewById(R.id.lv_myOrder);
		View newest = MyTabTest.row(list, 0);
		assertEquals("王老板", text(newest, R.id.tv_myOrderName));
		assertEquals("路线:朝阳区>>>>上海市", text(newest, R.id.tv_myOrderAddress));
		assertEquals("详情:水泥  12吨  30方", text(newest, R.id.tv_myOrderDetail));
		assertTrue(text(newest, R.id.tv_myOrderDate).startsWith("日期:20"));
		// Row 0 is the commented 水泥 order; rows 1 and 2 are the two finished 钢材 orders; the rest
		// follow the states array backwards. For example, the {"0","0"} order comes last as 货主未响应.
		String[] shown = { "交易完成", "交易完成", "交易完成", "已到货", "已装货", "达成交易", "货主未响应" };
		// Open database handles are counted before scrolling so any leak from binding rows shows
		// as a difference.
		int handles = dbHandles();
		for (int i = 0; i < shown.length; i++) {
			while (list.getLastVisiblePosition() < i + 1) {
				list.scrollListBy(list.getHeight() / 2); // longer than the screen: rows come in recycled views
			}
			// Adapter position i+1 skips the header at position 0. Subtracting the first visible
			// position turns that into a child index among the recycled views.
			View row = list.getChildAt(i + 1 - list.getFirstVisiblePosition());
			assertEquals(shown[i], text(row, R.id.tv_myOrderStatus));
			click(row.findViewById(R.id.ll_myOrderComment));
			Intent comment = shadowOf(orders).getNextStartedActivity();
			// Only finished, uncommented orders open CommentActivity, with the shipper's id and
			// name as extras. Every other row starts nothing, so the next started intent is null.
			if (i == 1 || i == 2) {
				assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
				assertEquals(owner.userId, comment.getStringExtra("goodsUserId"));
				assertEquals("王老板", comment.getStringExtra("name"));
			} else {
				assertNull(shown[i], comment);
			}
		}
		assertEquals(handles, dbHandles()); // rows bound while scrolling leave no database handle open

		click(newest.findViewById(R.id.ll_myOrderCall));
		Dialog call = ShadowDialog.getLatestDialog();
		// The dialog shows the shipper's phone, which is the number the shipper signed in with.
		assertEquals("确定拨打电话 13900061001 吗？", text(call.getWindow().getDecorView(), R.id.tv_dialogLowFifty));
		click(call.findViewById(R.id.tv_dialogCallSure));
		assertEquals("tel:13900061001", shadowOf(orders).getNextStartedActivity().getDataString());
	}

	@Test
	public void waybillsPageTwentyAtATimeEachPageAddedToTheList() {
		Session owner = server.signIn("13900061011");
		Session driver = signIn("13900061012", "driver");
		// 21 orders are one more than a page, so the second page holds just 货物1.
		for (int i = 1; i <= 21; i++) {
			order(driver, owner, "货物" + i);
		}
		ListView list = openWaybills(20).findViewById(R.id.lv_myOrder);
		assertEquals("详情:货物21  12吨  30方", text(MyTabTest.row(list, 0), R.id.tv_myOrderDetail));
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0); // 查看更多
		waitUntil(() -> MyTabTest.rows(list) == 21);
		assertEquals("详情:货物21  12吨  30方", text(MyTabTest.row(list, 0), R.id.tv_myOrderDetail));
		// Page 2 is appended after page 1, not put in its place, so the oldest order ends up at
		// row 20.
		assertEquals("详情:货物1  12吨  30方", text(MyTabTest.row(list, 20), R.id.tv_myOrderDetail));
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
		// A third page is empty: a toast appears and the count stays at 21.
		waitUntil(() -> "没有更多运单了".equals(toast()));
		assertEquals(21, MyTabTest.rows(list));
		DriverGoodsTest.pull((XListView) list); // 下拉刷新
		list.scrollListBy(list.getHeight() / 2); // the list scrolled before the reply
		// A refresh drops back to page 1, even though the list was scrolled when the reply came.
		waitUntil(() -> MyTabTest.rows(list) == 20);
		// Loading 21 rows again shows that the refresh reset the page counter; a stale counter
		// would ask for page 3 and find nothing.
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0); // 查看更多 after a refresh: page 2 again
		waitUntil(() -> MyTabTest.rows(list) == 21);
		ReflectionHelpers.callInstanceMethod(list.getContext(), "onRestart"); // back from another screen
		waitUntil(() -> MyTabTest.rows(list) == 20);
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
		waitUntil(() -> MyTabTest.rows(list) == 21);
	}

	@Test
	public void commentNeedsStarsTagAndTextAndIsStoredOnTheShipperOnce() {
		Session owner = server.signIn("13900061021");
		Session driver = signIn("13900061022", "driver");
		String orderId = order(driver, owner, "钢材");
		server.advanceOrder(orderId, "1", "3");
		MyOrderActivity orders = openWaybills(1);
		ListView list = orders.findViewById(R.id.lv_myOrder);
		click(MyTabTest.row(list, 0).findViewById(R.id.ll_myOrderComment));
		CommentActivity comment = next(orders, CommentActivity.class);
		assertEquals("王老板", text(comment.getWindow().getDecorView(), R.id.tv_userComment));

		// Submit checks in order: stars first, then a tag, then text. Each missing item gets its
		// own toast and stops the submit.
		click(comment, R.id.btn_commentSubmit);
		assertEquals("请进行星级评价", toast());
		((RatingBar) comment.findViewById(R.id.rb_commentRatingBar)).setRating(4f);
		click(comment, R.id.btn_commentSubmit);
		assertEquals("请选择评价标签", toast());
		RadioGroup tags = comment.findViewById(R.id.rg_comment);
		RadioButton tag = (RadioButton) tags.getChildAt(0);
		click(tag);
		EditText write = comment.findViewById(R.id.et_commentWrite);
		// Picking a tag fills the text box with the tag's label, so the text is emptied to reach
		// the third check.
		assertEquals(tag.getText().toString(), write.getText().toString());
		write.setText("");
		click(comment, R.id.btn_commentSubmit);
		assertEquals("请输入评论内容", toast());
		write.setText("装卸及时，结款爽快");
		click(comment, R.id.btn_commentSubmit);
		// Only a successful submit finishes the activity, so the wait ends just after the server
		// has accepted the comment.
		waitUntil(comment::isFinishing);
		assertEquals("评价成功", toast());

		// the comment shows in the shipper's credit
		Intent credit = new Intent(context(), BusinessCreditActivity.class).putExtra("goodsUserId", owner.userId)
				.putExtra("name", "王老板").putExtra("verified", "0").putExtra("coStatusCode", "0")
				.putExtra("peStatusCode", "0");
		// The credit screen reads the comment back from the server. It shows the driver's login
		// name, the text and the 4-star rating.
		BusinessCreditActivity shipper = Robolectric.buildActivity(BusinessCreditActivity.class, credit).setup().get();
		ListView comments = shipper.findViewById(R.id.lv_bussiness);
		waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
		GoodsInfoEntity shown = (GoodsInfoEntity) comments.getAdapter().getItem(0);
		assertEquals(driver.loginName, shown.commentLoginName);
		assertEquals("装卸及时，结款爽快", shown.content);
		assertEquals(4f, ((RatingBar) shipper.findViewById(R.id.rb_bussinessRatingBar)).getRating(), 0f);

		// the server takes one comment an order, and none before the order is finished
		String unfinished = order(driver, owner, "木材");
		server.advanceOrder(unfinished, "1", "2");
		// orderId was already commented above, and the unfinished order stays in state {"1","2"};
		// the server must refuse both.
		assertEquals("该订单已评价", submitComment(orderId));
		assertEquals("交易完成后才能评价", submitComment(unfinished));
	}

	/**
	 * Submits a comment with 5 stars and the first tag, whose label fills the text, for any order,
	 * and returns the toast the reply produced.
	 */
	private static String submitComment(String orderId) {
		Intent intent = new Intent(context(), CommentActivity.class).putExtra("orderId", orderId)
				.putExtra("name", "王老板");
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		((RatingBar) comment.findViewById(R.id.rb_commentRatingBar)).setRating(5f);
		RadioGroup tags = comment.findViewById(R.id.rg_comment);
		click(tags.getChildAt(0));
		// String.valueOf turns a missing toast into "null", so the comparison works before any
		// toast has been shown.
		String before = String.valueOf(toast());
		click(comment, R.id.btn_commentSubmit);
		waitUntil(() -> !before.equals(String.valueOf(toast())));
		// A refused comment leaves the screen open, unlike the accepted one in the test above.
		assertFalse(comment.isFinishing());
		return toast();
	}
}
