/*
 * Shows one insurance policy, looked up by the "orderNo" passed in the starting intent, and offers
 * payment while it is unpaid. onCreate reads the session token, user id, login name and identity
 * from shared preferences, binds the views, then calls getInsuranceDetail. onRestart calls it
 * again, so the screen is refreshed when the user comes back, for example from the payment screen.
 * getInsuranceDetail posts an encrypted request asynchronously and keeps the parsed reply in
 * parseDetail, which the pay button later reads. It also opens the two city database handles that
 * turn site codes into city names.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syvovik.db.ReadAssets;
import com.syvovik.entity.InsuranceEntity;
import com.syvovik.util.DButil;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.SharePreferenceUtil;
import com.syvovik.util.ConfigUtil;

import org.apache.http.Header;

/**
 * 保单详情页面
 */
public class InsuranceDetailActivity extends Activity {
	private ImageView iv_wlpBack;// 返回
	private RelativeLayout rl_wlpTitle;
	private TextView tv_wlpTitle;
	private ImageView iv_wlpAdd;// 添加按钮

	private Button btn_insuranceDetailPay;// 支付按钮
	private TextView tv_insuranceDetSelectS;// 出发地
	private TextView tv_insuranceDetSelectE;// 目的地
	private TextView tv_insuranceDetCarNumber;// 车牌号
	private TextView tv_insuranceDetMoney;// 货物价值
	private TextView tv_insuranceDetMoneyTwo;// 保费
	private TextView tv_insuranceDetGoodsType;// 货物类型
	private TextView tv_insuranceDetType;// 险种
	private TextView tv_insuranceDetOrderNo;// 订单号
	private TextView tv_insuranceDetTimeS;// 起始时间
	private TextView tv_insuranceDetTimeE;// 结束时间

	private String token, userId, loginName;
	private String orderNo;
	/**
	 * Replaced by every reply in getInsuranceDetail, whatever its code; the pay button reads the
	 * premium and order number from the latest one.
	 */
	private InsuranceEntity parseDetail;// 保单详情解析
	private String identity;// 判断身份
	/**
	 * Both handles are reopened from ReadAssets on each fetch: db1 resolves the start site and db2
	 * the end site.
	 */
	private SQLiteDatabase db1, db2;// 城市数据库

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_insurance_detail);
		this.token = SharePreferenceUtil.getSharedUserInfo(this).getToken();
		this.userId = SharePreferenceUtil.getSharedUserInfo(this).getUserId();
		this.loginName = SharePreferenceUtil.getSharedUserInfo(this)
				.getLoginName();
		identity = SharePreferenceUtil.getIdentity(this);
		orderNo = getIntent().getStringExtra("orderNo");
		// 布局初始化
		initWidget();
		getInsuranceDetail();
	}

	/**
	 * 初始化
	 */
	private void initWidget() {
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		btn_insuranceDetailPay = (Button) findViewById(R.id.btn_insuranceDetailPay);
		tv_insuranceDetSelectS = (TextView) findViewById(R.id.tv_insuranceDetSelectS);
		tv_insuranceDetSelectE = (TextView) findViewById(R.id.tv_insuranceDetSelectE);
		tv_insuranceDetCarNumber = (TextView) findViewById(R.id.tv_insuranceDetCarNumber);
		tv_insuranceDetMoney = (TextView) findViewById(R.id.tv_insuranceDetMoney);
		tv_insuranceDetMoneyTwo = (TextView) findViewById(R.id.tv_insuranceDetMoneyTwo);
		tv_insuranceDetGoodsType = (TextView) findViewById(R.id.tv_insuranceDetGoodsType);
		tv_insuranceDetType = (TextView) findViewById(R.id.tv_insuranceDetType);
		tv_insuranceDetOrderNo = (TextView) findViewById(R.id.tv_insuranceDetOrderNo);
		tv_insuranceDetTimeS = (TextView) findViewById(R.id.tv_insuranceDetTimeS);
		tv_insuranceDetTimeE = (TextView) findViewById(R.id.tv_insuranceDetTimeE);

		// Only "driver" and "ownerGoods" change the title colour; any other identity keeps the
		// layout's own background.
		if (identity.equals("driver")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.title_bg));
		} else if (identity.equals("ownerGoods")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
		}
		tv_wlpTitle.setText("保单详情");
		iv_wlpBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Passes whichPay "insurance" to the payment screen, so it sees the premium and order
		// number taken from the server reply, not from the intent.
		btn_insuranceDetailPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intentDetail = new Intent(InsuranceDetailActivity.this,
						PayVipActivity.class);
				intentDetail.putExtra("whichPay", "insurance");
				intentDetail.putExtra("howmuch", parseDetail.getPremiumCount());
				intentDetail.putExtra("orderNo", parseDetail.getOrderNo());
				startActivity(intentDetail);
			}
		});
		iv_wlpAdd.setVisibility(View.GONE);
	}

	@Override
	protected void onRestart() {
		// Refetching here lets a policy paid on another screen come back with dates, which hides
		// the pay button.
		getInsuranceDetail();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 获取保单详情
	 */
	private void getInsuranceDetail() {
		ReadAssets dbAsset = new ReadAssets();
		// A new pair of handles is opened on every call, including each onRestart. Only the error
		// and failure branches pass them to DButil.closeUnused.
		db1 = dbAsset.openDatabase(this);
		db2 = dbAsset.openDatabase(this);
		InsuranceEntity insuranceDetail = new InsuranceEntity(token, userId,
				loginName, orderNo);
		String jsonInsuranceDetail = MyUtil.createJsonString(insuranceDetail);
		Log.i("syvovik", "保单详情发送---" + orderNo);
		String aesInsurenceDetail;
		try {
			// The whole request object is sent as a single encrypted form field "info". If
			// encryption or request setup throws, the catch below only prints the trace, and no
			// request is sent.
			aesInsurenceDetail = MyUtil.aes(jsonInsuranceDetail);
			AsyncHttpClient clientInsuranceDetail = new AsyncHttpClient();
			RequestParams paramsInsuranceDetail = new RequestParams();
			paramsInsuranceDetail.put("info", aesInsurenceDetail);
			clientInsuranceDetail
					.post(ConfigUtil.ACTION_INSURANCE_DETAIL,
							paramsInsuranceDetail,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBody) {
									String returnInsuranceDetail = new String(
											responseBody);
									Log.i("syvovik", "保单详情接收---"
											+ returnInsuranceDetail);
									parseDetail = ParseUtil
											.parseInsurance(returnInsuranceDetail);
									// Only code "0" fills the views; any other code shows the
									// server's error text instead.
									if (parseDetail.getCode().equals("0")) {

										tv_insuranceDetSelectS
												.setText(DButil
														.findCityNameByCityCode(
																db1,
																parseDetail
																		.getStartSite()));
										tv_insuranceDetSelectE
												.setText(DButil
														.findCityNameByCityCode(
																db2,

																parseDetail
																		.getEndSite()));// 目的地
										tv_insuranceDetCarNumber
												.setText(parseDetail
														.getTransrNo());// 车牌号
										tv_insuranceDetMoney
												.setText(parseDetail
														.getAmountCount());// 货物价值
										tv_insuranceDetMoneyTwo
												.setText(parseDetail
														.getPremiumCount());// 保费
										// Cargo sort "01" and "02" get labels; any other code
										// leaves the goods type view unchanged.
										if (parseDetail.getCargoSort().equals(
												"01")) {
											tv_insuranceDetGoodsType
													.setText("一类货品");
										} else if (parseDetail.getCargoSort()
												.equals("02")) {
											tv_insuranceDetGoodsType
													.setText("二类货品");
										}
										// The main kind codes 021E01, 021E02 and 021E03 map to
										// three policy types; an unknown code leaves the view
										// unchanged.
										if (parseDetail.getMainKindCode()
												.equals("021E01")) {
											tv_insuranceDetType.setText("基本险");
										} else if (parseDetail
												.getMainKindCode().equals(
														"021E02")) {
											tv_insuranceDetType.setText("综合险");
										} else if (parseDetail
												.getMainKindCode().equals(
														"021E03")) {
											tv_insuranceDetType
													.setText("综合险+附加险");
										}
										tv_insuranceDetOrderNo
												.setText(parseDetail
														.getOrderNo());// 订单号
										// A non-empty start date or a non-empty end date counts as
										// paid. Then the pay button is hidden and the period is
										// shown as "自<start>起" and "到<end>止". With neither date,
										// the button is shown and the end view is hidden.
										if ((parseDetail.getStartDate() != null && !""
												.equals(parseDetail
														.getStartDate()))
												|| (parseDetail.getEndDate() != null && !""
														.equals(parseDetail
																.getEndDate()))) {
											// 支付过
											btn_insuranceDetailPay
													.setVisibility(View.GONE);
											tv_insuranceDetTimeE
													.setVisibility(View.VISIBLE);
											tv_insuranceDetTimeS.setText("自"
													+ parseDetail
															.getStartDate()
													+ "起");
											tv_insuranceDetTimeE.setText("到"
													+ parseDetail.getEndDate()
													+ "止");
										} else {
											btn_insuranceDetailPay
													.setVisibility(View.VISIBLE);
											tv_insuranceDetTimeS
													.setText("尚未支付");
											tv_insuranceDetTimeE
													.setVisibility(View.GONE);
										}
									} else {
										// On an error code the views keep whatever an earlier
										// reply put in them.
										DButil.closeUnused(db1, db2);
										MyUtil.showToastString(InsuranceDetailActivity.this,
												parseDetail.getErrorCode());
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									// Called for network errors and non-2xx statuses; the user
									// only gets a generic failure toast.
									DButil.closeUnused(db1, db2);
									MyUtil.showToastIntentFail(InsuranceDetailActivity.this);
								}
							});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
