/*
 * Shows another user's credit profile. The name and verification flags from the launching Intent
 * fill the header, then one encrypted POST fetches that user's star rating and entry list, which a
 * BusinessAdapter shows in the ListView. onCreate reads the stored token and login name and the
 * Intent extras before calling initWidget, because initWidget reads name, verified, coStatusCode,
 * peStatusCode and identity to fill and colour the header. The network callback writes into
 * list_parseBusiness and list_addBusiness and then builds the adapter from list_addBusiness.
 * onResume and onPause report the screen to the analytics agent.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.syvovik.adapter.BusinessAdapter;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.entity.InfolistEntity;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.SharePreferenceUtil;
import com.syvovik.util.ConfigUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BusinessCreditActivity extends Activity implements View.OnClickListener {

	private ListView lv_bussiness;
	/**
	 * Holds the infolist of the most recently parsed response; its items are copied into
	 * list_addBusiness.
	 */
	private List<GoodsInfoEntity> list_parseBusiness;
	/**
	 * Items shown in the list. The success callback fills it and passes it to the adapter, so the
	 * adapter and this field share one list instance.
	 */
	private List<GoodsInfoEntity> list_addBusiness = new ArrayList<GoodsInfoEntity>();
	/**
	 * Role read from shared preferences. "ownerGoods" and "driver" each pick a title bar colour;
	 * any other value keeps the layout's default.
	 */
	private String identity;
	private String userId;
	private String name;
	private String verified;
	private String coStatusCode;
	private String peStatusCode;
	private String token;
	private String loginName;
	
	
	private TextView tv_wlpTitle;
	private ImageView iv_wlpBack, iv_wlpAdd;
	private RelativeLayout rl_wlpTitle;
	

	private TextView tv_bussinessVerified;
	private TextView tv_bussinessIdentityCom;
	private TextView tv_bussinessIdentityPer;
	private TextView tv_bussinessUser;
	private RatingBar rb_bussinessRatingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_business_credit);
		
		token = SharePreferenceUtil.getSharedUserInfo(this).getToken();
		loginName = SharePreferenceUtil.getSharedUserInfo(this).getLoginName();
		// The profile shown belongs to the goodsUserId extra, not to the logged-in user, and that
		// id is also the userId sent in the request.
		userId = getIntent().getStringExtra("goodsUserId");
		name = getIntent().getStringExtra("name");
		verified = getIntent().getStringExtra("verified");
		coStatusCode = getIntent().getStringExtra("coStatusCode");
		peStatusCode = getIntent().getStringExtra("peStatusCode");
		// 获取身份
		identity = SharePreferenceUtil.getIdentity(BusinessCreditActivity.this);

		// Must run after the fields above are set, because it reads them to fill the header.
		initWidget();
		uploadBussiness();
	}

	/**
	 * 
	 * @Title: initWidget
	 * @Description: 初始化布局
	 */
	private void initWidget() {

		// title
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);

		tv_bussinessUser = (TextView) findViewById(R.id.tv_bussinessUser);
		tv_bussinessVerified = (TextView) findViewById(R.id.tv_bussinessVerified);
		tv_bussinessIdentityCom = (TextView) findViewById(R.id.tv_bussinessIdentityCom);
		tv_bussinessIdentityPer = (TextView) findViewById(R.id.tv_bussinessIdentityPer);
		rb_bussinessRatingBar = (RatingBar) findViewById(R.id.rb_bussinessRatingBar);
		
		lv_bussiness = (ListView) findViewById(R.id.lv_bussiness);
		
		iv_wlpAdd.setVisibility(View.GONE);
		tv_wlpTitle.setText(R.string.order_detail_safety);
		// 用户名
		tv_bussinessUser.setText(name);
		// 认证状态
		if (verified.equals("0")) {
			tv_bussinessVerified.setText("未认证");
		} else if (verified.equals("1")) {
			tv_bussinessVerified.setText("已认证");
		}
		// 企业认证状态
		if (coStatusCode.equals("2")) {
			tv_bussinessIdentityCom.setText("已认证");
		} else {
			tv_bussinessIdentityCom.setText("未认证");
		}
		// 个人认证状态
		if (peStatusCode.equals("2")) {
			tv_bussinessIdentityPer.setText("已认证");
		} else {
			tv_bussinessIdentityPer.setText("未认证");
		}

		// 根据身份设置标题栏颜色
		if (identity.equals("ownerGoods")) {
			// 橙色皮肤
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
		} else if (identity.equals("driver")) {
			// 蓝色皮肤
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.title_bg));
		}

		// 返回键
		iv_wlpBack.setOnClickListener(this);

	}

	/**
	 * 
	 * @Title: uploadBussiness
	 * @Description: 用户评论数据
	 */
	private void uploadBussiness() {

		String aesBusiniss = null;
		String jsonBusiniss;// json
		// 实体类转换为json
		GoodsEntity business = new GoodsEntity(token, userId, loginName);
		// The request body is one form field, info, holding the AES-encrypted JSON of the token,
		// the profiled userId and the login name.
		jsonBusiniss = MyUtil.createJsonString(business);
		try {
			aesBusiniss = MyUtil.aes(jsonBusiniss);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// AES加密后内容在请求实体的内容里面

		AsyncHttpClient clientBusiness = new AsyncHttpClient();
		clientBusiness.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		// https情况
		clientBusiness.setSSLSocketFactory(MyUtil.getSocketFactory(this));

		RequestParams paramsBusiness = new RequestParams();
		paramsBusiness.put("info", aesBusiniss);

		// The handler runs after onCreate has returned and updates the views directly.
		clientBusiness.post(ConfigUtil.ACTION_BUSINESS, paramsBusiness,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String returnBusiness = new String(responseBody);

						// An empty body does nothing: no toast and no list.
						if (returnBusiness != null
								&& !"".equals(returnBusiness)) {

							InfolistEntity parseBusinessList = ParseUtil
									.parseInfolist(returnBusiness);
							list_parseBusiness = parseBusinessList.infolist;
							// Only code "0" fills the rating and the list; other codes are ignored
							// without a message. start is parsed as a float, e.g. "4.5" sets four
							// and a half stars.
							if (parseBusinessList.code.equals("0")) {
								//赋值
								rb_bussinessRatingBar.setRating(Float.valueOf(parseBusinessList.start));
								// Appends instead of replacing, so anything already in
								// list_addBusiness stays in front.
								for (int i = 0; i < list_parseBusiness.size(); i++) {
									list_addBusiness.add(list_parseBusiness
											.get(i));
								}
								// 显示列表
								showBusinessList(list_addBusiness);

							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyUtil.showToastIntentFail(BusinessCreditActivity.this);
					}

				});

	}

	/**
	 * 
	 * @Title: showBusinessList
	 * @Description: 评论列表
	 */
	private void showBusinessList(List<GoodsInfoEntity> jsonBusiness) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Each call creates a new adapter and sets it on the ListView, replacing any earlier one.
		BusinessAdapter adapterBusiness = new BusinessAdapter(
				BusinessCreditActivity.this, jsonBusiness);
		lv_bussiness.setAdapter(adapterBusiness);
	}

	@Override
	public void onClick(View vDriver) {

		// When MyUtil.isFastClick returns true the tap is ignored. Otherwise only the back button
		// is handled.
		if (MyUtil.isFastClick()) {
			// 短时间内按钮多次触发
		} else {
			switch (vDriver.getId()) {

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
		super.onResume();
		// Paired with the call in onPause so the analytics agent can time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
