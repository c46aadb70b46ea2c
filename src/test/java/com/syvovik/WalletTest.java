/*
 * Checks the wallet screens against the server replacement: the balance, bill paging and refresh,
 * adding, managing and losing a bank card, and the bank picker. Money is added on the server in
 * cents and read back as the formatted yuan text. pickBank joins the add-card screen to the bank
 * list. It taps a row in the list activity that the add-card screen started for a result, then
 * hands that result back to the add-card screen itself.
 */
package com.syvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.syvovik.activity.AccounBalancetActivity;
import com.syvovik.activity.AddBankCardActivity;
import com.syvovik.activity.MyBankCardActivity;
import com.syvovik.activity.MyWalletActivity;
import com.syvovik.activity.R;
import com.syvovik.activity.SetPwdActivity;
import com.syvovik.activity.WalletListViewActivity;
import com.syvovik.server.Session;
import com.syvovik.server.Store;
import com.syvovik.ui.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** 我的钱包: balance, bills, bank card, pay password row. */
public class WalletTest extends AppTestBase {

	/**
	 * This reads a view's text from anywhere in the activity's window, through its decor view.
	 */
	private static String decor(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	@Test
	public void walletShowsTheBalanceAndOpensBillsCardAndPayPassword() {
		Session s = signIn("13900062001", "driver");
		// The amount is in cents: 12050 is shown as ￥120.50.
		server.addMoney(s.userId, 12050);
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		waitUntil(() -> "￥120.50".equals(decor(wallet, R.id.tv_walletBalance)));
		click(wallet, R.id.rl_myWalletBalance);
		assertEquals(AccounBalancetActivity.class.getName(),
				shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
		click(wallet, R.id.rl_myWalletCard);
		assertEquals(MyBankCardActivity.class.getName(),
				shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
		click(wallet, R.id.rl_myWalletPwd);
		Intent pwd = shadowOf(wallet).getNextStartedActivity();
		assertEquals(SetPwdActivity.class.getName(), pwd.getComponent().getClassName());
		// The pay-password screen is opened with an empty whichOne extra.
		assertEquals("", pwd.getStringExtra("whichOne"));
	}

	@Test
	public void billsListTheWalletsMovementsTwentyAPage() {
		Session s = signIn("13900062002", "driver");
		// 500000 cents is shown as ￥5000.00.
		server.addMoney(s.userId, 500000);
		Store.User user = server.store().userById(s.userId);
		synchronized (server.store()) { // test only: the payments that wrote these bills are not in this branch
			// Bills are added from 21 down to 1, and the day is 10 + i. The later bill, number 21,
			// is added first and appears in the first row.
			for (int i = 21; i >= 1; i--) {
				user.bills.add(new Store.Bill("司机会员" + i, "2024-05-" + (10 + i) + " 10:00:00", "-720.00"));
			}
		}
		AccounBalancetActivity bills = Robolectric.buildActivity(AccounBalancetActivity.class).setup().get();
		ListView list = bills.findViewById(R.id.lv_accounBalance);
		// A page holds 20 rows, so the first load shows 20 of the 21 bills.
		waitUntil(() -> list.getAdapter() != null && MyTabTest.rows(list) == 20);
		assertEquals("￥5000.00", decor(bills, R.id.tv_accounBalanceTotal));
		View first = MyTabTest.row(list, 0);
		assertEquals("司机会员21", text(first, R.id.tv_accounBananceTitle));
		assertEquals("2024-05-31 10:00:00", text(first, R.id.tv_accounBananceTime));
		assertEquals("-720.00", text(first, R.id.tv_accounBananceMoney));

		// The last adapter position is the load-more footer; clicking it appends the 21st bill.
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0); // 查看更多 appends
		waitUntil(() -> MyTabTest.rows(list) == 21);
		assertEquals("司机会员1", text(MyTabTest.row(list, 20), R.id.tv_accounBananceTitle));
		// A second click has nothing left to load, so the row count stays at 21.
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
		waitUntil(() -> "没有更多账单了".equals(toast()));
		assertEquals(21, MyTabTest.rows(list));
		DriverGoodsTest.pull((XListView) list); // 下拉刷新
		list.scrollListBy(list.getHeight() / 2); // the list scrolled before the reply
		// The refresh replaces the list with the first page of 20 rows, even though the list was
		// scrolled.
		waitUntil(() -> MyTabTest.rows(list) == 20);
	}

	@Test
	public void noCardLeadsToAddingOneWithABankFromTheListThenItShows() {
		signIn("13900062003", "ownerGoods");
		// The controller is kept so the same screen can later be taken through its lifecycle
		// again.
		ActivityController<MyBankCardActivity> cards = Robolectric.buildActivity(MyBankCardActivity.class).setup();
		MyBankCardActivity card = cards.get();
		waitUntil(() -> card.findViewById(R.id.ll_addBankCard).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, card.findViewById(R.id.rl_myBankCardBrowse).getVisibility());
		click(card, R.id.ll_addBankCard);
		AddBankCardActivity add = next(card, AddBankCardActivity.class);
		assertEquals("添加银行卡", decor(add, R.id.tv_wlpTitle));
		((EditText) add.findViewById(R.id.et_addCardName)).setText("李四");
		((EditText) add.findViewById(R.id.et_addCardNumber)).setText("6225880112345678");
		// Row 9 of the bank list is 招商银行, as the next assertion checks.
		pickBank(add, 9);
		assertEquals("招商银行", decor(add, R.id.tv_addCardBank));
		click(add, R.id.btn_addCardSubmit);
		waitUntil(add::isFinishing);
		assertEquals("银行卡已保存", toast());

		// The same MyBankCardActivity is taken through stop and restart back to resume, and it is
		// expected to reload the card then.
		cards.pause().stop().restart().start().resume();
		waitUntil(() -> card.findViewById(R.id.rl_myBankCardBrowse).getVisibility() == View.VISIBLE);
		assertEquals("招商银行", decor(card, R.id.tv_myBankCardBrowse));
		// Only the last four digits of 6225880112345678 are shown.
		assertEquals("尾号5678", decor(card, R.id.tv_myBankCardNumber));
		assertEquals(R.drawable.ten, shadowOf(card.findViewById(R.id.iv_myBankCardBrowse).getBackground())
				.getCreatedFromResId());
		assertEquals(View.GONE, card.findViewById(R.id.ll_addBankCard).getVisibility());

		// the bank list shows each bank with its own picture: 中信实业银行 not with 大连银行's
		View citic = ((ListView) Robolectric.buildActivity(WalletListViewActivity.class).setup().get()
				.findViewById(R.id.lv_walletListView)).getChildAt(6);
		assertEquals("中信实业银行", text(citic, R.id.tv_walletTitle));
		assertEquals(R.drawable.seven, shadowOf(citic.findViewById(R.id.iv_walletItem).getBackground()).getCreatedFromResId());
	}

	/** Taps a row of the bank list that AddBankCardActivity starts for a result, and hands the result back. */
	private static void pickBank(AddBankCardActivity add, int row) {
		click(add, R.id.rl_addCardBank);
		// The request is peeked and not removed, so next() still finds the started activity. The
		// intent is kept for receiveResult.
		Intent started = shadowOf(add).peekNextStartedActivityForResult().intent;
		WalletListViewActivity banks = next(add, WalletListViewActivity.class);
		ListView list = banks.findViewById(R.id.lv_walletListView);
		list.performItemClick(null, row, row);
		assertTrue(banks.isFinishing());
		// The bank list's result code and intent are delivered to the add-card screen by hand.
		shadowOf(add).receiveResult(started, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
	}

	@Test
	public void oneCardIsManagedWithItsDetailsFilledIn() {
		Session s = signIn("13900062004", "driver");
		// The title extra add opens the screen in its adding mode.
		AddBankCardActivity first = Robolectric.buildActivity(AddBankCardActivity.class,
				new Intent(context(), AddBankCardActivity.class).putExtra("title", "add")).setup().get();
		((EditText) first.findViewById(R.id.et_addCardName)).setText("张三");
		((EditText) first.findViewById(R.id.et_addCardNumber)).setText("6222021234567890123");
		// Row 1 is 中国工商银行, as the manage screen shows later.
		pickBank(first, 1);
		click(first, R.id.btn_addCardSubmit);
		waitUntil(first::isFinishing);

		ActivityController<MyBankCardActivity> cards = Robolectric.buildActivity(MyBankCardActivity.class).setup();
		MyBankCardActivity card = cards.get();
		waitUntil(() -> card.findViewById(R.id.tv_wlpSave).getVisibility() == View.VISIBLE);
		assertEquals("管理", decor(card, R.id.tv_wlpSave));
		click(card, R.id.tv_wlpSave);
		AddBankCardActivity manage = next(card, AddBankCardActivity.class);
		assertEquals("管理银行卡", decor(manage, R.id.tv_wlpTitle));
		assertEquals("张三", decor(manage, R.id.et_addCardName));
		assertEquals("6222021234567890123", decor(manage, R.id.et_addCardNumber));
		assertEquals("中国工商银行", decor(manage, R.id.tv_addCardBank));
		((EditText) manage.findViewById(R.id.et_addCardNumber)).setText("6217001234567890");
		// Row 10 changes the bank to 中国建设银行.
		pickBank(manage, 10);
		click(manage, R.id.btn_addCardSubmit);
		waitUntil(manage::isFinishing);

		MyBankCardActivity again = Robolectric.buildActivity(MyBankCardActivity.class).setup().get();
		waitUntil(() -> "尾号7890".equals(decor(again, R.id.tv_myBankCardNumber)));
		assertEquals("中国建设银行", decor(again, R.id.tv_myBankCardBrowse));

		server.removeCard(s.userId); // the card was unbound outside the app
		// Resuming after the server dropped the card shows the add-card row again and hides both
		// the card and the manage button.
		cards.pause().stop().restart().start().resume();
		waitUntil(() -> card.findViewById(R.id.ll_addBankCard).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, card.findViewById(R.id.rl_myBankCardBrowse).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.tv_wlpSave).getVisibility());
	}

	@Test
	public void cardNeedsHolderNumberAndBankAndAWellFormedNumber() {
		signIn("13900062005", "driver");
		AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class,
				new Intent(context(), AddBankCardActivity.class).putExtra("title", "add")).setup().get();
		click(add, R.id.btn_addCardSubmit);
		assertEquals("请输入持卡人姓名", toast());
		((EditText) add.findViewById(R.id.et_addCardName)).setText("王五");
		click(add, R.id.btn_addCardSubmit);
		assertEquals("请输入银行卡号", toast());
		((EditText) add.findViewById(R.id.et_addCardNumber)).setText("1234");
		click(add, R.id.btn_addCardSubmit);
		assertEquals("请选择开户银行", toast());
		pickBank(add, 0);
		click(add, R.id.btn_addCardSubmit);
		waitUntil(() -> "银行卡号应为12到19位数字".equals(toast()));
		assertFalse(add.isFinishing());

		MyBankCardActivity card = Robolectric.buildActivity(MyBankCardActivity.class).setup().get();
		// The refused card was not stored, so the card screen still offers to add one.
		waitUntil(() -> card.findViewById(R.id.ll_addBankCard).getVisibility() == View.VISIBLE);
	}
}
