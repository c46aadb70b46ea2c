/*
 * Shows the user's saved bank card fetched from the server, or an add-card entry when the reply
 * code is "4". getBankCard runs on create and again on every restart, so coming back from the add
 * or manage screen refreshes the view; it posts the encrypted token, user id and login name and
 * keeps the parsed reply in parseBankCard. The "管理" title action and the card row both read
 * parseBankCard and are made visible only by a reply with code "0". Tapping the card row hands the
 * bank name and last four digits back to the caller as RESULT_OK and closes this screen.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 我的银行卡页面
 * */
public class MyBankCardActivity extends Activity implements View.OnClickListener
{
	private ImageView iv_wlpBack, iv_wlpAdd, iv_myBankCardBrowse;
	private TextView tv_wlpTitle, tv_wlpSave, tv_myBankCardBrowse,
			tv_myBankCardNumber;
	private RelativeLayout rl_wlpTitle, rl_myBankCardBrowse;
	private LinearLayout ll_addBankCard;
	private String identity,token,userId,loginName;
	/**
	 * Last parsed server reply, written by the response callback and read by the click handler.
	 */
	private WalletEntity parseBankCard;
	/**
	 * A new dialog is created for each fetch and dismissed in both callbacks.
	 */
	private ProgressDialog pdMyBankCard;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_bank_card);

		identity = SharePreferenceUtil.getIdentity(this);

		initWidget();
		if (identity.equals("ownerGoods"))
		{
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
		} else if (identity.equals("driver"))
		{
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.title_bg));
		}
		
		//读取已保存的登录信息
		token=SharePreferenceUtil.getSharedUserInfo(this).getToken();
		userId=SharePreferenceUtil.getSharedUserInfo(this).getUserId();
		loginName=SharePreferenceUtil.getSharedUserInfo(this).getLoginName();
		
		// Called only after the credentials are loaded, since the request carries them.
		getBankCard();

		// 加入Activity管理，用于统一退出程序
		KApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Refetches whenever the screen comes back from the stopped state, such as after the
		// add/manage screen closes.
		getBankCard();
	}
	private void initWidget()
	{
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);
		tv_wlpSave = (TextView) findViewById(R.id.tv_wlpSave);
		ll_addBankCard = (LinearLayout) findViewById(R.id.ll_addBankCard);
		rl_myBankCardBrowse = (RelativeLayout) findViewById(R.id.rl_myBankCardBrowse);
		iv_myBankCardBrowse = (ImageView) findViewById(R.id.iv_myBankCardBrowse);
		tv_myBankCardBrowse = (TextView) findViewById(R.id.tv_myBankCardBrowse);
		tv_myBankCardNumber = (TextView) findViewById(R.id.tv_myBankCardNumber);

		iv_wlpAdd.setVisibility(View.GONE);
		tv_wlpTitle.setText(R.string.mywallet_card);
		// The title bar's save text is relabelled "管理" (manage) and becomes the entry to managing
		// the card.
		tv_wlpSave.setText("管理");

		iv_wlpBack.setOnClickListener(this);
		ll_addBankCard.setOnClickListener(this);
		tv_wlpSave.setOnClickListener(this);
		rl_myBankCardBrowse.setOnClickListener(this);
	}
	private void getBankCard(){
		pdMyBankCard = ProgressShow.progress(this, "正在获取银行卡信息...");
		pdMyBankCard.show();
		
		String aesBankCard = null;
		// GoodsEntity serves here only as the request body carrying token, userId and loginName.
		GoodsEntity bankCard = new GoodsEntity(token,userId,loginName);
		String jsonBankCard = MyUtil.createJsonString(bankCard);
		try {
			aesBankCard = MyUtil.aes(jsonBankCard);
		} catch (Exception e) {
			e.printStackTrace();
		}

		AsyncHttpClient clientMyBankCard = new AsyncHttpClient();
		clientMyBankCard.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		clientMyBankCard.setSSLSocketFactory(MyUtil.getSocketFactory(this));
		RequestParams paramsMyBankCard = new RequestParams();
		paramsMyBankCard.put("info", aesBankCard);
		// Same encrypted single "info" field scheme as the other requests, posted to
		// ConfigUtil.ACTION_GET_BANK.
		clientMyBankCard.post(ConfigUtil.ACTION_GET_BANK, paramsMyBankCard,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The dialog is dismissed before the body is examined, so it closes
						// whatever the reply says.
						pdMyBankCard.dismiss();
						String returnMyBankCard = new String(responseBody);
						if (returnMyBankCard != null && ! "".equals(returnMyBankCard)) {
							parseBankCard = ParseUtil.parseBankCard(returnMyBankCard);
							if (parseBankCard.getCode().equals("0")) 
							{
								tv_wlpSave.setVisibility(View.VISIBLE);
								rl_myBankCardBrowse.setVisibility(View.VISIBLE);
								ll_addBankCard.setVisibility(View.GONE);

								// The reply's bank value is the key into the maps from
								// MyUtil.initBankPic and initBankName, giving the icon resource
								// and the display name.
								iv_myBankCardBrowse.setBackgroundResource(MyUtil.initBankPic().
										get(parseBankCard.getBank()).intValue());
								tv_myBankCardBrowse.setText(MyUtil.initBankName().
										get(parseBankCard.getBank()));
								// Shows "尾号" (tail number) plus the last four characters: a
								// 16-digit card gives substring(12), its digits at index 12 to 15.
								tv_myBankCardNumber.setText("尾号"+parseBankCard.getCard().
										substring(parseBankCard.getCard().length()-4));
							} else if(parseBankCard.getCode().equals("1") || parseBankCard.getCode().equals("8") || 
									parseBankCard.getCode().equals("9")){
								startActivity(new Intent(MyBankCardActivity.this, LoginActivity.class));
								MyUtil.showToastString(MyBankCardActivity.this,parseBankCard.getErrorCode());
								finish();
							}else if(parseBankCard.getCode().equals("4")){
								tv_wlpSave.setVisibility(View.GONE);
								rl_myBankCardBrowse.setVisibility(View.GONE);
								ll_addBankCard.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable arg3) {
						pdMyBankCard.dismiss();
						// HTTP or network failure shows MyUtil's generic failure toast.
						MyUtil.showToastIntentFail(MyBankCardActivity.this);
					}
				});
	}
	public void onClick(View view)
	{
		if (!MyUtil.isFastClick())
		{
			switch (view.getId())
			{
			case R.id.iv_wlpBack:
				finish();
				break;
			// 添加银行卡
			case R.id.ll_addBankCard:
				Intent intent_add = new Intent();
				// The "title" extra selects AddBankCardActivity's mode: "add" sends no card data,
				// while "manager" below also sends card, bank and name.
				intent_add.putExtra("title", "add");
				intent_add.setClass(MyBankCardActivity.this,
						AddBankCardActivity.class);
				startActivity(intent_add);
				break;
			case R.id.tv_wlpSave:
				Intent intent_manager = new Intent();
				intent_manager.putExtra("title", "manager");
				intent_manager.putExtra("card",parseBankCard.getCard());
				intent_manager.putExtra("bank",parseBankCard.getBank());
				intent_manager.putExtra("name",parseBankCard.getName());
				intent_manager.setClass(MyBankCardActivity.this,
						AddBankCardActivity.class);
				startActivity(intent_manager);
				break;
			case R.id.rl_myBankCardBrowse:
				Intent intentMyBank = new Intent();
				intentMyBank.putExtra("bankName",MyUtil.initBankName().
						get(parseBankCard.getBank()));
				intentMyBank.putExtra("bankNumber",parseBankCard.getCard().
						substring(parseBankCard.getCard().length()-4));
				// Returns the chosen card to the activity that started this one; the number is cut
				// to its last four characters just as on screen.
				MyBankCardActivity.this.setResult(RESULT_OK, intentMyBank);
				finish();
				break;
			default:
				break;
			}
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with the onPause call below so the analytics library records this screen's
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
