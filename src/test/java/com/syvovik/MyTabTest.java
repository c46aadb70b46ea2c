/*
 * Drives the 我的 tab of MainActivity (index 4) and the screens it opens under Robolectric, against
 * the local server. The tab takes approval and VIP state from the server, saves it to preferences
 * and draws its badges from the saved values, so refresh waits for the preferences and then pauses
 * and resumes the tab to redraw. Started screens are checked through the shadow's queue of started
 * intents and private fields through ReflectionHelpers, and the invite QR code is checked by
 * decoding its image with ZXing.
 */
package com.syvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syvovik.activity.AdDetailActivity;
import com.syvovik.activity.DriverPeccancyQuery;
import com.syvovik.activity.GameActivity;
import com.syvovik.activity.MainActivity;
import com.syvovik.activity.MileageCalculateActivity;
import com.syvovik.activity.MyInfoWebViewActivity;
import com.syvovik.activity.MyOrderActivity;
import com.syvovik.activity.MyWalletActivity;
import com.syvovik.activity.R;
import com.syvovik.activity.SetActivity;
import com.syvovik.activity.WLPWebView;
import com.syvovik.server.Session;
import com.syvovik.server.Store;
import com.syvovik.ui.XListView;
import com.syvovik.util.ConfigUtil;
import com.syvovik.util.MyUtil;
import com.syvovik.util.SharePopupWindow;
import com.syvovik.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The 我的 tab: overview, identity switch, personal centre, invite and share, promotions. */
public class MyTabTest extends AppTestBase {

	private static ActivityController<MainActivity> myTab() {
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(context(), MainActivity.class).putExtra("index", 4)).setup();
	}

	private static View myView(MainActivity main) {
		// The fragment is read from MainActivity's private field myFragment; Fragment.getView is
		// null until its view is created.
		return ReflectionHelpers.<Fragment>getField(main, "myFragment").getView();
	}

	private static int bg(View root, int id) {
		// Returns the drawable resource the background was created from, so badges are compared by
		// resource id.
		return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Pauses and resumes the tab once the server's state reached the saved preferences. */
	private static void refresh(ActivityController<MainActivity> tab, String peVip, String coVip) {
		// Both values must match at once; resuming any earlier would redraw from the old
		// preferences.
		waitUntil(() -> peVip.equals(SharePreferenceUtil.getApproveState(context()).getPeVip())
				&& coVip.equals(SharePreferenceUtil.getApproveState(context()).getCoVip()));
		tab.pause().resume();
	}

	private static String started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Each call takes the next queued intent, so one click is checked once and the next check
		// starts from an empty queue; it returns null when nothing was started.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void overviewShowsPhoneAndBadgesAndEachRowOpensItsScreen() {
		Session s = signIn("13900060001", "driver");
		server.certify(s.userId);
		ActivityController<MainActivity> tab = myTab();
		MainActivity main = tab.get();
		// peVip and coVip of 0 mean no membership.
		refresh(tab, "0", "0");
		View my = myView(main);
		assertEquals("13900060001", text(my, R.id.tv_fmMyTopPhone));
		assertEquals(R.drawable.approve, bg(my, R.id.iv_fmMyApprove));
		assertEquals(R.drawable.approve_car, bg(my, R.id.iv_fmMyCarApprove));
		assertEquals(R.drawable.approve_com, bg(my, R.id.iv_fmMyCompanyApprove));
		assertEquals(R.drawable.identity, bg(my, R.id.iv_fmMyPersonalApprove));

		int[] rows = { R.id.rl_fmMyTop, R.id.rl_fmMyWaybill, R.id.rl_fmMyWallet, R.id.rl_fmMyFind, R.id.rl_fmMyCount,
				R.id.rl_fmMyGame, R.id.rl_fmMySet };
		Class<?>[] screens = { MyInfoWebViewActivity.class, MyOrderActivity.class, MyWalletActivity.class,
				DriverPeccancyQuery.class, MileageCalculateActivity.class, GameActivity.class, SetActivity.class };
		// rows and screens pair by index, and each click must start exactly its screen.
		for (int i = 0; i < rows.length; i++) {
			click(my.findViewById(rows[i]));
			assertEquals(screens[i].getName(), started(main));
		}
		click(my.findViewById(R.id.ll_approveExplain));
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WLPWebView.class.getName(), web.getComponent().getClassName());
		// The web screen is opened with KEY_WEBVIEW 6 here and with 10 from the VIP badge.
		assertEquals(6, web.getIntExtra(ConfigUtil.KEY_WEBVIEW, 0));
		click(my.findViewById(R.id.iv_myVip));
		assertEquals(10, shadowOf(main).getNextStartedActivity().getIntExtra(ConfigUtil.KEY_WEBVIEW, 0));

		click(my.findViewById(R.id.rl_fmMyService));
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("确定拨打电话 400-555-0100 吗？", text(call.getWindow().getDecorView(), R.id.tv_dialogLowFifty));
		// Confirming calls at once with ACTION_CALL, using the number shown in the dialog.
		click(call.findViewById(R.id.tv_dialogCallSure));
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:400-555-0100", dial.getDataString());
	}

	@Test
	public void vipBadgeFollowsTheKindOfMembership() throws Exception {
		Session s = signIn("13900060002", "driver");
		Store.User user = server.store().userById(s.userId);
		ActivityController<MainActivity> tab = myTab();
		// Each pair is peVip, coVip, and its badge sits at the same index: none, driver VIP, goods
		// owner VIP, both.
		String[][] kinds = { { "0", "0" }, { "1", "0" }, { "0", "1" }, { "1", "1" } };
		int[] badges = { R.drawable.no_vip, R.drawable.driver_vip_color, R.drawable.goods_user_color,
				R.drawable.all_vip };
		for (int i = 0; i < kinds.length; i++) {
			// The three fields change together while this thread holds the store's monitor.
			synchronized (server.store()) {
				user.peVip = kinds[i][0];
				user.coVip = kinds[i][1];
				user.peVipOverdueTime = "2099-12-31 00:00:00";
			}
			// The first resume makes the tab ask the server again; refresh then waits for the
			// saved reply and redraws.
			tab.pause().resume();
			refresh(tab, kinds[i][0], kinds[i][1]);
			assertEquals(badges[i], bg(myView(tab.get()), R.id.iv_myVip));
		}
		// Only the date part of the overdue time is saved.
		assertEquals("2099-12-31", SharePreferenceUtil.getApproveState(context()).getPeVipOverdueTime());

		server.signIn("13900060002"); // the session ends elsewhere and the screen closes before the tab's reply
		// Pause, resume and destroy all run inside the store's monitor, which is what orders the
		// screen's close before the tab's reply.
		synchronized (server.store()) {
			tab.pause().resume().pause().stop().destroy();
		}
		// The sleep gives the server time to send its late reply before advance(10).
		Thread.sleep(500);
		advance(10); // the late "sign in again" reply finds no screen
	}

	@Test
	public void switchIdentityShowsTheOtherIdentitysTabsAndColours() {
		signIn("13900060003", "driver");
		MainActivity main = myTab().get();
		View my = myView(main);
		// A driver sees 当前身份为车主, and confirming switches to ownerGoods: the bottom bar shows the
		// car tab, hides the goods tab and takes the orange colour, and the switch row offers
		// 切换为车主 to go back.
		click(my.findViewById(R.id.rl_fmMyChange));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("当前身份为车主", text(dialog.getWindow().getDecorView(), R.id.tv_dialogIdentityTitle));
		click(dialog.findViewById(R.id.tv_dialogIdentitySure));

		assertEquals("ownerGoods", SharePreferenceUtil.getIdentity(context()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_bottomCar).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rl_bottomGoods).getVisibility());
		int orange = main.getResources().getColor(R.color.car_user_orange);
		assertEquals(orange, ((android.widget.TextView) main.findViewById(R.id.tv_bottomCar)).getCurrentTextColor());
		assertEquals(orange, ((ColorDrawable) my.findViewById(R.id.rl_wlpTitle).getBackground()).getColor());
		assertEquals("切换为车主", text(my, R.id.tv_identityChange));
	}

	@Test
	public void personalInfoOpensThePersonalCentrePage() throws Exception {
		Session s = signIn("13900060004", "ownerGoods");
		MainActivity main = myTab().get();
		click(myView(main).findViewById(R.id.rl_fmMyTop));
		MyInfoWebViewActivity info = next(main, MyInfoWebViewActivity.class);
		assertEquals("个人中心", text(info.getWindow().getDecorView(), R.id.tv_wlpTitle));
		WebView web = info.findViewById(R.id.wv_mianze);
		// Both query values are MyUtil.aes of the session's user id and login name, appended to
		// ACTION_MYINFO.
		assertEquals(ConfigUtil.ACTION_MYINFO + "?userid=" + MyUtil.aes(s.userId) + "&phone=" + MyUtil.aes(s.loginName),
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void inviteSharesTheLinkAsQrCodeAndThroughWechatAndSms() throws Exception {
		signIn("13900060005", "driver");
		// The saved invite code A8K2 ends both the QR link and the shared text.
		SharePreferenceUtil.saveInvite(context(), "A8K2");
		MainActivity main = myTab().get();
		GridView grid = openShare(main).getContentView().findViewById(R.id.share_gridview);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("二维码", grid.getAdapter().getItem(0));
		// Cell 0 opens a dialog with the QR image, whose pixels are decoded with ZXing to get the
		// link back.
		grid.performItemClick(null, 0, 0);
		ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.iv_createCode);
		Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		assertEquals("http://www.freight-app.example/webpage/codereg/?code=A8K2", new QRCodeReader().decode(
				new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(),
						pixels)))).getText());

		List<String> shared = new ArrayList<>();
		// Cells 1 to 3 share through WechatMoments, Wechat and ShortMessage in that order; each
		// choice closes the popup, so it is opened again every time.
		for (int cell = 1; cell <= 3; cell++) {
			SharePopupWindow share = openShare(main);
			share.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					// The platform's name and share parameters are private and are read by
					// reflection.
					Platform.ShareParams params = ReflectionHelpers.getField(platform, "shareParams");
					shared.add(ReflectionHelpers.getField(platform, "name") + ":" + params.getText());
				}

				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
				}

				@Override
				public void onCancel(Platform platform, int action) {
				}
			});
			((GridView) share.getContentView().findViewById(R.id.share_gridview)).performItemClick(null, cell, cell);
			assertFalse(share.isShowing());
		}
		String text = "专注于物流业的全方位服务平台，物流派配货找车赚钱快！请点击下载："
				+ "http://www.logistics-app.example/webpage/codereg/index.php?code=A8K2";
		assertEquals("[WechatMoments:" + text + ", Wechat:" + text + ", ShortMessage:" + text + "]", shared.toString());
	}

	private static SharePopupWindow openShare(MainActivity main) {
		click(myView(main).findViewById(R.id.rl_fmMyFriend));
		SharePopupWindow share = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "myFragment"), "wlpShare");
		assertTrue(share.isShowing());
		return share;
	}

	@Test
	public void promotionsListWithPicturesPagesAndOpenTheirPage() {
		signIn("13900060006", "driver");
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		ListView list = game.findViewById(R.id.lv_fragmentGame);
		// 20 rows is the first page, not counting the header and footer.
		waitUntil(() -> list.getAdapter() != null && rows(list) == 20);
		assertEquals("新用户注册送会员（第23期）", text(row(list, 0), R.id.tv_activityContent));
		ImageView picture = (ImageView) row(list, 0).findViewById(R.id.iv_activityPic);
		// Waits until the picture is a bitmap no longer created from the loading_game placeholder.
		waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable
				&& shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.loading_game);

		// The last entry is the 查看更多 footer, and the second page brings the remaining 3 rows for
		// 23.
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0); // 查看更多
		waitUntil(() -> rows(list) == 23);
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
		// A tap with nothing left shows 没有更多了 and leaves the list as it is.
		waitUntil(() -> "没有更多了".equals(toast()));
		assertEquals(23, rows(list));
		assertEquals(View.VISIBLE, list.getVisibility());

		// Position 1 is the first row because the XListView header takes position 0.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(game).getNextStartedActivity();
		assertEquals(AdDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The promotion's link and name are passed to AdDetailActivity as adHref and adName.
		assertEquals(server.fileUrl("activity.html"), detail.getStringExtra("adHref"));
		assertEquals("新用户注册送会员（第23期）", detail.getStringExtra("adName"));

		// Pulling to refresh reloads the first page, so the count drops back to 20 even though the
		// list has scrolled.
		DriverGoodsTest.pull((XListView) list); // 下拉刷新
		list.scrollListBy(list.getHeight() / 2); // the list scrolled before the reply
		waitUntil(() -> rows(list) == 20);
	}

	/** Rows of an XListView's own adapter (its header and footer left out). */
	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row i of an XListView, bound afresh by the screen's adapter. */
	static View row(ListView list, int i) {
		// Header rows come first in the wrapped adapter, so i is shifted past them.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}
}
