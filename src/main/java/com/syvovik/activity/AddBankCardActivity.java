/*
 * Lets the user enter a cardholder name and card number, pick the bank on WalletListViewActivity,
 * and post the encrypted card to the server. With the "title" extra "manager", the form is
 * prefilled from the "bank", "name" and "card" extras; any other value starts it blank. The chosen
 * bank is kept in bank, which showBank uses to look up the icon and which onClick checks before
 * submitting. Code "0" shows the server message and closes the screen; codes "1", "8" and "9" go
 * to LoginActivity.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.syvovik.entity.WalletEntity;
import com.syvovik.util.ConfigUtil;
import com.syvovik.util.KApplication;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.ProgressShow;
import com.syvovik.util.SharePreferenceUtil;

import org.apache.http.Header;

/**
 * 添加银行卡（title "add"）或管理已有的银行卡（title "manager"，带 card、bank、name）：
 * 持卡人、卡号、开户银行（从银行列表选择）
 */
public class AddBankCardActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code for the bank picker, checked in onActivityResult.
	 */
	private static final int REQUEST_BANK = 1; // 选择银行
	private ImageView iv_wlpBack, iv_wlpAdd, iv_addCardBank;
	private TextView tv_wlpTitle, tv_addCardBank;
	private RelativeLayout rl_wlpTitle, rl_addCardBank;
	private EditText et_addCardName, et_addCardNumber;
	private Button btn_addCardSubmit;
	private String identity, token, userId, loginName;
	/**
	 * Null until a bank is chosen or passed in; while it is null, submission is blocked.
	 */
	private String bank; // 银行编码：银行列表中的位置+1
	private ProgressDialog pdAddBankCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_bank_card);
		identity = SharePreferenceUtil.getIdentity(this);
		initWidget();
		// Only "ownerGoods" and "driver" restyle the title bar and submit button; other values
		// keep the layout's look.
		if (identity.equals("ownerGoods")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
			btn_addCardSubmit.setBackgroundResource(R.drawable.btn_press_bg_orange);
		} else if (identity.equals("driver")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.title_bg));
			btn_addCardSubmit.setBackgroundResource(R.drawable.btn_press_bg);
		}
		token = SharePreferenceUtil.getSharedUserInfo(this).getToken();
		userId = SharePreferenceUtil.getSharedUserInfo(this).getUserId();
		loginName = SharePreferenceUtil.getSharedUserInfo(this).getLoginName();
		KApplication.getInstance().addActivity(this);
	}

	private void initWidget() {
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);
		et_addCardName = (EditText) findViewById(R.id.et_addCardName);
		et_addCardNumber = (EditText) findViewById(R.id.et_addCardNumber);
		rl_addCardBank = (RelativeLayout) findViewById(R.id.rl_addCardBank);
		iv_addCardBank = (ImageView) findViewById(R.id.iv_addCardBank);
		tv_addCardBank = (TextView) findViewById(R.id.tv_addCardBank);
		btn_addCardSubmit = (Button) findViewById(R.id.btn_addCardSubmit);
		iv_wlpAdd.setVisibility(View.GONE);

		// Comparing against the constant first means a missing "title" extra is treated as add
		// mode.
		if ("manager".equals(getIntent().getStringExtra("title"))) {
			tv_wlpTitle.setText("管理银行卡");
			// bank is set before showBank, since showBank reads the field for the icon.
			bank = getIntent().getStringExtra("bank");
			et_addCardName.setText(getIntent().getStringExtra("name"));
			et_addCardNumber.setText(getIntent().getStringExtra("card"));
			// The bank key must exist in both MyUtil maps: initBankName supplies the label here
			// and initBankPic the icon, whose Integer is unboxed.
			showBank(MyUtil.initBankName().get(bank));
		} else {
			tv_wlpTitle.setText("添加银行卡");
		}

		iv_wlpBack.setOnClickListener(this);
		rl_addCardBank.setOnClickListener(this);
		btn_addCardSubmit.setOnClickListener(this);
	}

	// 显示所选银行的名称和图标
	private void showBank(String bankName) {
		tv_addCardBank.setText(bankName);
		// Uses the bank field, not the name passed in, so bank must already hold the new code.
		iv_addCardBank.setBackgroundResource(MyUtil.initBankPic().get(bank).intValue());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply from the picker changes the bank; backing out keeps the previous
		// choice.
		if (requestCode == REQUEST_BANK && resultCode == RESULT_OK) {
			// The field is updated before showBank for the same reason as in initWidget.
			bank = data.getStringExtra("bankNamePosition");
			showBank(data.getStringExtra("bankName"));
		}
	}

	// 提交银行卡
	private void submitBankCard(String name, String card) {
		pdAddBankCard = ProgressShow.progress(this, "正在保存银行卡...");
		pdAddBankCard.show();

		String aesBankCard = null;
		WalletEntity bankCard = new WalletEntity(token, userId, loginName, bank, card, name);
		String jsonBankCard = MyUtil.createJsonString(bankCard);
		try {
			// If encryption throws, the trace is printed and info is sent as null.
			aesBankCard = MyUtil.aes(jsonBankCard);
		} catch (Exception e) {
			e.printStackTrace();
		}

		AsyncHttpClient clientBankCard = new AsyncHttpClient();
		clientBankCard.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		clientBankCard.setSSLSocketFactory(MyUtil.getSocketFactory(this));
		RequestParams paramsBankCard = new RequestParams();
		paramsBankCard.put("info", aesBankCard);
		clientBankCard.post(ConfigUtil.ACTION_UPLOAD_BANK, paramsBankCard,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Dismissed before the body check, so an empty reply closes the dialog and
						// does nothing else.
						pdAddBankCard.dismiss();
						String returnBankCard = new String(responseBody);
						if (returnBankCard != null && !"".equals(returnBankCard)) {
							WalletEntity parseBankCard = ParseUtil.parseBankCard(returnBankCard);
							// On "0" the server's message is shown and the screen closes.
							if (parseBankCard.getCode().equals("0")) {
								MyUtil.showToastString(AddBankCardActivity.this, parseBankCard.getErrorCode());
								finish();
							} else if (parseBankCard.getCode().equals("1") || parseBankCard.getCode().equals("8")
									|| parseBankCard.getCode().equals("9")) {
								startActivity(new Intent(AddBankCardActivity.this, LoginActivity.class));
								MyUtil.showToastString(AddBankCardActivity.this, parseBankCard.getErrorCode());
								finish();
							} else {
								MyUtil.showToastString(AddBankCardActivity.this, parseBankCard.getErrorCode());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable arg3) {
						pdAddBankCard.dismiss();
						MyUtil.showToastIntentFail(AddBankCardActivity.this);
					}
				});
	}

	@Override
	public void onClick(View view) {
		// When MyUtil.isFastClick returns true, the tap is ignored.
		if (!MyUtil.isFastClick()) {
			switch (view.getId()) {
			case R.id.iv_wlpBack:
				finish();
				break;
			// 选择银行
			case R.id.rl_addCardBank:
				startActivityForResult(new Intent(AddBankCardActivity.this,
						WalletListViewActivity.class), REQUEST_BANK);
				break;
			case R.id.btn_addCardSubmit:
				// Both fields are trimmed, so input made only of spaces counts as empty.
				String name = et_addCardName.getText().toString().trim();
				String card = et_addCardNumber.getText().toString().trim();
				// The checks run in the order name, card, bank, and only the first missing item is
				// reported.
				if ("".equals(name)) {
					MyUtil.showToastString(this, "请输入持卡人姓名");
				} else if ("".equals(card)) {
					MyUtil.showToastString(this, "请输入银行卡号");
				} else if (bank == null) {
					MyUtil.showToastString(this, "请选择开户银行");
				} else {
					submitBankCard(name, card);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
