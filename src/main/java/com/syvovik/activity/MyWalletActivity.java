/*
 * Shows the account balance and opens the balance detail, bank card and transaction password
 * screens. onCreate colors the title bar by login type, reads the saved token, user id and login
 * name, and requests the balance once. The request goes out as encrypted JSON in the form field
 * "info", and the reply is parsed into a GoodsEntity whose total fills the balance text. The three
 * items and the back arrow share one click handler. The balance is not requested again when the
 * user comes back from the screens opened here.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.WalletEntity;
import com.syvovik.util.KApplication;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.ProgressShow;
import com.syvovik.util.SharePreferenceUtil;
import com.syvovik.util.ConfigUtil;

import org.apache.http.Header;

// 物流派-我的余额Activity
public class MyWalletActivity extends Activity implements View.OnClickListener {

	private TextView tv_wlpTitle, tv_walletBalance; // 标题,余额
	private ImageView iv_wlpBack, iv_wlpAdd; // 返回,添加
	private RelativeLayout rl_myWalletBalance, rl_myWalletCard, rl_myWalletPwd; // Item：账户余额,银行卡,交易密码
	private String identity; // 登录类型
	private RelativeLayout rl_wlpTitle; // 标题栏背景
	private String token, userId, loginName; // 本地的token,userId,loginName
	private String already;
	private ProgressDialog pdMyWallet; // 加载数据的dialog

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无title
		setContentView(R.layout.activity_my_wallet);
		identity = SharePreferenceUtil.getIdentity(MyWalletActivity.this); // 获取登录类型
		// initWidget must run first so that rl_wlpTitle exists before the color is applied below;
		// any other login type keeps the layout's color.
		initWidget();
		// 修改标题栏背景颜色
		if (identity.equals("ownerGoods")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
		} else if (identity.equals("driver")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.title_bg));
		}
		
		// These values are read before getBillList, which places them in the request entity.
		token = SharePreferenceUtil.getSharedUserInfo(this).getToken();
		userId = SharePreferenceUtil.getSharedUserInfo(this).getUserId();
		loginName = SharePreferenceUtil.getSharedUserInfo(this).getLoginName();
		getBillList("0");
		KApplication.getInstance().addActivity(this);
	}

	// 初始化控件
	@SuppressWarnings("deprecation")
	private void initWidget() {
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);

		tv_walletBalance = (TextView) findViewById(R.id.tv_walletBalance);
		rl_myWalletBalance = (RelativeLayout) findViewById(R.id.rl_myWalletBalance);
		rl_myWalletCard = (RelativeLayout) findViewById(R.id.rl_myWalletCard);
		rl_myWalletPwd = (RelativeLayout) findViewById(R.id.rl_myWalletPwd);
		// 设置标题
		iv_wlpAdd.setVisibility(View.GONE); // title加号隐藏
		tv_wlpTitle.setText(R.string.my_money); // 设置标题

		// 控件点击监听
		iv_wlpBack.setOnClickListener(this);
		rl_myWalletBalance.setOnClickListener(this);
		rl_myWalletCard.setOnClickListener(this);
		rl_myWalletPwd.setOnClickListener(this);

	}

	// 获取当前账户余额的方法
	@SuppressWarnings("deprecation")
	private void getBillList(String index) {
		pdMyWallet = ProgressShow.progress(this, "正在获取账户余额..."); // 对话框实例化
		pdMyWallet.show(); // 对话框显示

		// Offset "0", size "20" and two empty strings are sent; only info.total is read from the
		// reply below.
		WalletEntity billList = new WalletEntity(token, userId, loginName,
				index, "20", "", "");
		String jsonBillList = MyUtil.createJsonString(billList);
		String aesBillList = null;
		try {
			// If encryption throws, aesBillList stays null and the post still runs.
			aesBillList = MyUtil.aes(jsonBillList); // 加密
		} catch (Exception e) {
			e.printStackTrace();
		}

		AsyncHttpClient clientBillList = new AsyncHttpClient();
		clientBillList.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		clientBillList.setSSLSocketFactory(MyUtil.getSocketFactory(this)); // 使用ssl通道
		RequestParams paramsBillList = new RequestParams();
		paramsBillList.put("info", aesBillList);

		clientBillList.post(ConfigUtil.ACTION_GET_BILL, paramsBillList, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] result) {
				pdMyWallet.dismiss(); // 加载数据的dialog消失
				String returnBillList = new String(result);
				// The reply goes through the same goods parser used for order lists, and its
				// info.total carries the balance.
				GoodsEntity parseBillList = ParseUtil
						.parseGoods(returnBillList);
				if (parseBillList.getCode().equals("0")) {
					// Example: a total of 120.50 is shown as ￥120.50.
					tv_walletBalance.setText("￥" + parseBillList.info.total);
				} else if (parseBillList.getCode().equals("4")) {
					// Code 4 returns without a message and leaves the balance text as the layout
					// set it.
					return;
				} else if (parseBillList.getCode().equals("1")
						|| parseBillList.getCode().equals("8")
						|| parseBillList.getCode().equals("9")) {
					// Codes 1, 8 and 9 open the login screen, show the server message and close
					// this screen.
					startActivity(new Intent(MyWalletActivity.this,
							LoginActivity.class));
					MyUtil.showToastString(MyWalletActivity.this,
							parseBillList.getErrorCode());
					finish();
				} else {
					MyUtil.showToastString(MyWalletActivity.this,
							parseBillList.getErrorCode());
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				pdMyWallet.dismiss();
				MyUtil.showToastIntentFail(MyWalletActivity.this);
			}
		});
		
	}

	// 控件点击事件
	@Override
	public void onClick(View v) {
		// Clicks are handled only when MyUtil.isFastClick returns false, and this one check covers
		// all four targets.
		if (!MyUtil.isFastClick()) {
			switch (v.getId()) {
			case R.id.rl_myWalletBalance: // 账户余额
				startActivity(new Intent(MyWalletActivity.this,
						AccounBalancetActivity.class)); // 跳转账户余额界面
				break;
			case R.id.rl_myWalletCard:
				startActivity(new Intent(MyWalletActivity.this,
						MyBankCardActivity.class)); // 跳转银行卡界面
				break;
			case R.id.rl_myWalletPwd:
				Intent intent_wallet = new Intent();
				// SetPwdActivity receives "whichOne" as an empty string when it is opened from
				// here.
				intent_wallet.putExtra("whichOne", "");
				intent_wallet.setClass(MyWalletActivity.this,
						SetPwdActivity.class);// 跳转设置交易密码页面
				startActivity(intent_wallet);
				break;
			case R.id.iv_wlpBack:
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		// 友盟统计
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics library can track this screen's
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the analytics session opened in onResume.
		MobclickAgent.onPause(this);

	}
}
