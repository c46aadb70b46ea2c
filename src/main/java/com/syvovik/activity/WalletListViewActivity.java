/*
 * Shows a list of banks and returns the one the user picks to the screen that opened this one.
 * onCreate reads the stored identity, sets up the views through initWidget and then colours the
 * title bar to match that identity. Tapping a row sends back the bank name and its 1-based
 * position as the activity result and closes the screen. The name sent back for a row is whatever
 * bankTitle holds at that row's position.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.syvovik.adapter.WalletAdapter;
import com.syvovik.util.KApplication;
import com.syvovik.util.SharePreferenceUtil;

/**
 * 选择银行的ListView
 * 
 */
public class WalletListViewActivity extends Activity {

	private ImageView iv_wlpBack, iv_wlpAdd;
	private TextView tv_wlpTitle;
	private ListView lv_walletListView;
	private WalletAdapter adapterWallet;
	private RelativeLayout rl_wlpTitle;
	//获得参数
	private String identity;
	/**
	 * Indexed directly by the tapped row's position, so the row at position 0 returns the first
	 * entry of this array.
	 */
	private String[] bankTitle = new String[] { "中国银行", "中国工商银行", "中国邮政储蓄银行",
			"交通银行", "上海浦东发展银行", "福建兴业银行", "中信实业银行", "广州市农村信用合作社", "中国农业银行",
			"招商银行", "中国建设银行", "广州市商业银行", "深圳发展银行","华夏银行","广东发展银行",
			"中国光大银行", "大连银行", "宁波银行", "浙商银行", "HSBC", "VISA", "兴业银行","中国民生银行",
			"北京银行","上海银行","盛京银行","中国人民银行","中国农业发展银行"};
	
	/**********************友盟统计***********************/
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so the analytics session covers only the
		// time this screen is in the foreground.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**********************end***********************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android does not allow window features to be
		// requested once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wallet_list_view);
		//获取身份
		identity = SharePreferenceUtil.getIdentity(this);
		// Has to run before the colour change below, because initWidget is what assigns
		// rl_wlpTitle.
		initWidget();
		//改变标题
		if (identity.equals("ownerGoods")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(R.color.car_user_orange));
		} else if (identity.equals("driver")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(R.color.title_bg));
		}
		//加入Activity容器
		KApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		lv_walletListView = (ListView) findViewById(R.id.lv_walletListView);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);
		// The add icon is hidden because this screen only picks a bank.
		iv_wlpAdd.setVisibility(View.GONE);
		tv_wlpTitle.setText(R.string.addcard_select_title);
		//适配
		adapterWallet = new WalletAdapter(this);
		lv_walletListView.setAdapter(adapterWallet);
		iv_wlpBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_walletListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent_wallet = new Intent();
				intent_wallet.putExtra("bankName", bankTitle[position]);
				// Sent as a string holding the 1-based position, so tapping the first row gives
				// "1".
				intent_wallet.putExtra("bankNamePosition", (position + 1) + "");
				// The result goes to the activity that started this one for a result, and finish
				// right after hands control back to it.
				setResult(Activity.RESULT_OK, intent_wallet);
				finish();
			}
		});

	}
}
