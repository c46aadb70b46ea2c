/*
 * Shows one freight listing's details, fetched from the server by goods id. onCreate reads the
 * caller's intent extras and stored login info through initWidget. If there is a network, it sends
 * an AES-wrapped JSON request. The response handler turns city and area codes into names through
 * four local database handles, then fills in the route, price, goods, truck, remarks and up to
 * three label chips. Clicks on the contact button, the business row and the no-network and refresh
 * views all read the parsed result, and onDestroy hands the four handles to DButil for closing.
 */
package com.syvovik.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.syvovik.db.ReadAssets;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.util.DButil;
import com.syvovik.util.KApplication;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.SharePreferenceUtil;
import com.syvovik.util.ConfigUtil;

import org.apache.http.Header;

/**
 * 货源详情界面
 * 
 */
@SuppressWarnings("deprecation")
public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Route, price, goods and label views, filled in only after a successful detail response.
	 */
	private TextView tv_wlpTitle, tv_orderStart, tv_orderEnd,
			tv_orderDetailPriceOrange, tv_orderDetailInstallTime,
			tv_orderDetailGoods, tv_orderDetailCar, tv_orderDetailUserCar,
			tv_orderDetailGoodsGo, tv_orderDetailGoodsNo,
			tv_orderDetailGoodsLow, tv_orderDetailNo,
			tv_shipmentRemarkShow,tv_falsh;
	private ImageView iv_wlpBack, iv_wlpAdd, iv_loadingOrderDetail;
	private RelativeLayout rl_wlpTitle, rl_orderDetailBussiness,rl_intentNo;
	private Button btn_orderDetail;
	/**
	 * start and end hold city names, with the area name appended when one is looked up; the status
	 * codes and roleId are taken from the intent unchanged, and the status codes are passed on to
	 * the business credit screen.
	 */
	private String start, startCity, startArea, end, endCity, endArea,
			loginName, token, goodsId, userId,statusCode,coStatusCode,peStatusCode,roleId;
	/**
	 * Last parsed detail response; click handlers read phone, ids and name from it, so it must
	 * come from a response before those buttons are used.
	 */
	private GoodsInfoEntity parseGoodsDetail;
	/**
	 * One handle per lookup: db for the start city, db1 for the start area, db2 for the end city,
	 * db3 for the end area.
	 */
	private SQLiteDatabase db, db1, db2, db3;
	private FrameLayout fl_orderDetail;
	private LinearLayout ll_loadingOrderDetail;
	private Object netType;
	private String identity;
	/**
	 * gps_x comes from the "lat" extra and gps_y from "lon"; both default to 0 and go into the
	 * request entity.
	 */
	private double gps_x,gps_y;// 经纬度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_detail);
		identity = SharePreferenceUtil.getIdentity(this);
		// initWidget must run first, because the checks below read userId, which it copies from
		// the "goodsUserId" extra.
		initWidget();
		// 判断用户角色,加载相应样式
		if (userId.equals(SharePreferenceUtil.getSharedUserInfo(this)
				.getUserId())) {
			// The viewer posted this listing, so the contact button is greyed and disabled; the
			// identity-based colouring below is then skipped.
			btn_orderDetail
					.setBackgroundColor(getResources().getColor(R.color.gray_line));
			btn_orderDetail.setEnabled(false);
		}else if (identity.equals("driver")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.title_bg));
			btn_orderDetail.setBackgroundResource(R.drawable.btn_press_bg);
		} else if (identity.equals("ownerGoods")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
			btn_orderDetail.setBackgroundResource(R.drawable.btn_press_bg_orange);
		}
		// Registers with the application-wide activity list kept by KApplication.
		KApplication.getInstance().addActivity(this);
	}

	// 初始化控件
	private void initWidget() {
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);
		tv_orderStart = (TextView) findViewById(R.id.tv_orderStart);
		tv_orderEnd = (TextView) findViewById(R.id.tv_orderEnd);
		tv_orderDetailPriceOrange = (TextView) findViewById(R.id.tv_orderDetailPriceOrange);
		tv_orderDetailInstallTime = (TextView) findViewById(R.id.tv_orderDetailInstallTime);
		tv_orderDetailGoods = (TextView) findViewById(R.id.tv_orderDetailGoods);
		tv_orderDetailCar = (TextView) findViewById(R.id.tv_orderDetailCar);
		tv_orderDetailUserCar = (TextView) findViewById(R.id.tv_orderDetailUserCar);
		tv_orderDetailGoodsGo = (TextView) findViewById(R.id.tv_orderDetailGoodsGo);
		tv_orderDetailGoodsNo = (TextView) findViewById(R.id.tv_orderDetailGoodsNo);
		tv_orderDetailGoodsLow = (TextView) findViewById(R.id.tv_orderDetailGoodsLow);
		btn_orderDetail = (Button) findViewById(R.id.btn_orderDetail);
		tv_orderDetailNo = (TextView) findViewById(R.id.tv_orderDetailNo);
		rl_orderDetailBussiness = (RelativeLayout) findViewById(R.id.rl_orderDetailBussiness);
		tv_shipmentRemarkShow = (TextView) findViewById(R.id.tv_shipmentRemarkShow);
		fl_orderDetail = (FrameLayout) findViewById(R.id.fl_orderDetail);
		ll_loadingOrderDetail = (LinearLayout) findViewById(R.id.ll_loadingOrderDetail);
		iv_loadingOrderDetail = (ImageView) findViewById(R.id.iv_loadingOrderDetail);
		rl_intentNo = (RelativeLayout) findViewById(R.id.rl_intentNo);
		tv_falsh = (TextView) findViewById(R.id.tv_falsh);
		// 加载动画
		MyUtil.loadAnimation(iv_loadingOrderDetail);

		iv_wlpAdd.setVisibility(View.GONE);
		tv_wlpTitle.setText(R.string.order_detail_title);
		iv_wlpBack.setOnClickListener(this);
		btn_orderDetail.setOnClickListener(this);
		rl_orderDetailBussiness.setOnClickListener(this);
		rl_intentNo.setOnClickListener(this);
		tv_falsh.setOnClickListener(this);

		ReadAssets readAssets = new ReadAssets();
		// The four openDatabase calls give separate handles, so closing an area handle early, as
		// the response handler does, leaves the city handles usable.
		db = readAssets.openDatabase(this);
		db1 = readAssets.openDatabase(this);
		db2 = readAssets.openDatabase(this);
		db3 = readAssets.openDatabase(this);
		token = SharePreferenceUtil.getSharedUserInfo(this).getToken();
		loginName = SharePreferenceUtil.getSharedUserInfo(this).getLoginName();
		coStatusCode = getIntent().getStringExtra("coStatusCode");
		peStatusCode = getIntent().getStringExtra("peStatusCode");
		statusCode = getIntent().getStringExtra("statusCode");
		roleId = getIntent().getStringExtra("roleId");
		goodsId = getIntent().getStringExtra("goodsId");
		userId = getIntent().getStringExtra("goodsUserId");
		gps_x = getIntent().getDoubleExtra("lat", 0);
		gps_y = getIntent().getDoubleExtra("lon", 0);
		// 判断网络类型
		netType = getCurrentNetworkType();
		// With no network, only the no-network row is shown and no request is sent; the content
		// frame stays hidden until a successful response reveals it.
		if (netType.equals("无")) {
			rl_intentNo.setVisibility(View.VISIBLE);
			fl_orderDetail.setVisibility(View.GONE);
			ll_loadingOrderDetail.setVisibility(View.GONE);
		} else {
			rl_intentNo.setVisibility(View.GONE);
			fl_orderDetail.setVisibility(View.GONE);
			ll_loadingOrderDetail.setVisibility(View.VISIBLE);
			// With a network, the loading spinner is shown in place of the content while the
			// request runs.
			initGoodsDetail();
		}
	}

	// 初始化货源详情界面
	private void initGoodsDetail() {
		// The request entity carries the session token, poster id, goods id, login name,
		// coordinates and role id; it is serialised to JSON and then passed through MyUtil.aes
		// before posting.
		GoodsEntity goodsDetail = new GoodsEntity(token, userId, goodsId,loginName,gps_x,gps_y,roleId);
		String jsonGoodsDetail = MyUtil.createJsonString(goodsDetail);
		try {
			getGoodsDetail(MyUtil.aes(jsonGoodsDetail));
		} catch (Exception e) {
			// If encoding throws, no request is sent and the loading view stays on screen.
			e.printStackTrace();
		}
	}

	// 获取货源详情
	private void getGoodsDetail(String jsonStr) {
		AsyncHttpClient clientGoodsDetail = new AsyncHttpClient();
		clientGoodsDetail
				.addHeader("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
		clientGoodsDetail.setSSLSocketFactory(MyUtil
				.getSocketFactory(OrderDetailActivity.this));
		RequestParams paramsGoodsDetail = new RequestParams();
		// The encoded JSON travels as the single form field "info".
		paramsGoodsDetail.put("info", jsonStr);
		clientGoodsDetail.post(ConfigUtil.ACTION_GOODS_DETAIL,
				paramsGoodsDetail, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The loading view is swapped for the content frame before the body is
						// checked, so an empty body leaves an empty frame visible.
						rl_intentNo.setVisibility(View.GONE);
						ll_loadingOrderDetail.setVisibility(View.GONE);
						fl_orderDetail.setVisibility(View.VISIBLE);
						String returnGoodsDetail = new String(responseBody);
						Log.i("syvovik", "货源标签---" + returnGoodsDetail);
						if (returnGoodsDetail == null
								|| "".equals(returnGoodsDetail)) {
							return;
						} else {
							parseGoodsDetail = ParseUtil
									.parseGoodsDetail(returnGoodsDetail);
							// Code "0" means the lookup succeeded; any other code is handled in
							// the else branch below.
							if (parseGoodsDetail.getCode().equals("0")) {
								startCity = DButil.findCityNameByCityCode(db,
										parseGoodsDetail.getStartCity());
								// An area code of "0" means no area is given: only the city name
								// is used and that area's handle is closed at once. For example,
								// city code for a city named X with area "0" gives start = X.
								if (parseGoodsDetail.getStartArea().equals("0")) {
									start = startCity;
									db1.close();// 不查区县
								} else {
									startArea = DButil.findAreaNameByAreaCode(
											db1,
											parseGoodsDetail.getStartArea());
									start = startCity + startArea;
								}
								endCity = DButil.findCityNameByCityCode(db2,
										parseGoodsDetail.getEndCity());
								if (parseGoodsDetail.getEndArea().equals("0")) {
									end = endCity;
									db3.close();// 不查区县
								} else {
									endArea = DButil.findAreaNameByAreaCode(
											db3, parseGoodsDetail.getEndArea());
									end = endCity + endArea;
								}
								tv_orderStart.setText(start);
								tv_orderEnd.setText(end);
								// A price of "0" shows the negotiate-by-phone text; otherwise the
								// price gets the yuan suffix, so "300" shows as "300元".
								if (parseGoodsDetail.getGoodsPrice().equals("0")) {
									tv_orderDetailPriceOrange
											.setText("电话面议");
								} else {
									tv_orderDetailPriceOrange
											.setText(parseGoodsDetail
													.getGoodsPrice() + "元");
								}
								tv_orderDetailInstallTime
										.setText(parseGoodsDetail
												.getSubmitTime());
								// Joins name, volume in cubic metres and weight in tonnes with two
								// spaces, so "Steel", "10", "5" shows as "Steel  10方  5吨".
								tv_orderDetailGoods.setText(parseGoodsDetail
										.getGoodsName()
										+ "  "
										+ parseGoodsDetail.getGoodsVolume()
										+ "方"
										+ "  "
										+ parseGoodsDetail.getGoodsWeight()
										+ "吨");
								tv_orderDetailCar.setText(parseGoodsDetail
										.getDriverLen()
										+ "米");
								tv_orderDetailUserCar.setText(parseGoodsDetail
										.getName());

								// 动态设置货源的备注
								tv_shipmentRemarkShow.setText(parseGoodsDetail
										.getRemarks());

								// 动态设置货源标签
								String[] labelKey = parseGoodsDetail
										.getLabelKey();
								String[] labelValue = parseGoodsDetail
										.getLabelValue();

								// Labels come as parallel key and value arrays, and only the first
								// three entries are read; index 0 is taken as the highest-ranked
								// label.
								String biggestKey = labelKey[0];
								String biggerKey = labelKey[1];
								String bigKey = labelKey[2];

								String biggestValue = labelValue[0];
								String biggerValue = labelValue[1];
								String bigValue = labelValue[2];
								// The branches show labels in order until the first "0" value.
								// Values {"0",…} show only the no-label text. {"5","0",…} show
								// "key0(5)". {"5","3","0"} add "key1(3)". Three non-zero values
								// show all three chips.
								if (biggestValue.equals("0")) {
									tv_orderDetailNo
											.setVisibility(View.VISIBLE);
									tv_orderDetailGoodsGo
											.setVisibility(View.GONE);
									tv_orderDetailGoodsNo
											.setVisibility(View.GONE);
									tv_orderDetailGoodsLow
											.setVisibility(View.GONE);
								} else if (!biggestValue.equals("0")
										&& biggerValue.equals("0")) {
									tv_orderDetailNo.setVisibility(View.GONE);
									tv_orderDetailGoodsGo
											.setVisibility(View.VISIBLE);
									tv_orderDetailGoodsGo.setText(biggestKey
											+ "(" + biggestValue + ")");
									tv_orderDetailGoodsNo
											.setVisibility(View.GONE);
									tv_orderDetailGoodsLow
											.setVisibility(View.GONE);
								} else if (!biggestValue.equals("0")
										&& !biggerValue.equals("0")
										&& bigValue.equals("0")) {
									tv_orderDetailNo.setVisibility(View.GONE);
									tv_orderDetailGoodsGo
											.setVisibility(View.VISIBLE);
									tv_orderDetailGoodsGo.setText(biggestKey
											+ "(" + biggestValue + ")");
									tv_orderDetailGoodsNo
											.setVisibility(View.VISIBLE);
									tv_orderDetailGoodsNo.setText(biggerKey
											+ "(" + biggerValue + ")");
									tv_orderDetailGoodsLow
											.setVisibility(View.GONE);
								} else {
									tv_orderDetailNo.setVisibility(View.GONE);
									tv_orderDetailGoodsGo
											.setVisibility(View.VISIBLE);
									tv_orderDetailGoodsGo.setText(biggestKey
											+ "(" + biggestValue + ")");
									tv_orderDetailGoodsNo
											.setVisibility(View.VISIBLE);
									tv_orderDetailGoodsNo.setText(biggerKey
											+ "(" + biggerValue + ")");
									tv_orderDetailGoodsLow
											.setVisibility(View.VISIBLE);
									tv_orderDetailGoodsLow.setText(bigKey + "("
											+ bigValue + ")");
								}

							
							} else {
								// Codes "1", "8" and "9" send the user to the login screen, show
								// the server's error text and close this screen; any other failure
								// code only shows the text.
								if (parseGoodsDetail.getCode().equals("1")
										|| parseGoodsDetail.getCode().equals(
												"8")||parseGoodsDetail.getCode().equals("9")) {
									startActivity(new Intent(
											OrderDetailActivity.this,
											LoginActivity.class));
									MyUtil.showToastString(
											OrderDetailActivity.this,
											parseGoodsDetail.getErrorCode());
									finish();
								} else {
									MyUtil.showToastString(
											OrderDetailActivity.this,
											parseGoodsDetail.getErrorCode());
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// 判断网络类型
						netType = getCurrentNetworkType();
						if (netType.equals("无")) {
							rl_intentNo.setVisibility(View.VISIBLE);
							ll_loadingOrderDetail.setVisibility(View.GONE);
							fl_orderDetail.setVisibility(View.GONE);
						} else {
							rl_intentNo.setVisibility(View.GONE);
							ll_loadingOrderDetail.setVisibility(View.GONE);
						}
						MyUtil.showToastIntentFail(OrderDetailActivity.this);
					}
				});
	}

	/**
	 * 显示合作对话框
	 */
	public void showDialogCooperation(String stateCode, String[] dataList) {
		// The dialog must be shown before its window content is replaced, because the cooperation
		// layout is set on the window of a dialog that is already showing. The stateCode and
		// dataList parameters are not read here.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_cooperation);
		dialog.getWindow().findViewById(R.id.lv_dialogCooperation);
	}
	
	// 对点击事件进行监听
	@Override
	public void onClick(View v) {
		// MyUtil.isFastClick filters repeated taps, so a quick second tap on any handled view is
		// ignored.
		if (!MyUtil.isFastClick()) {
			switch (v.getId()) {
			case R.id.iv_wlpBack:// 点击返回关闭详情页
				finish();
				break;
			case R.id.btn_orderDetail:// 根据认证状态弹出联系对话框
				// The contact dialog depends on the stored approval status. "2" opens the call
				// dialog with the "callPhone" action. "0", "1" and any other value open
				// MyUtil.showDialog with the same phone, goods id and poster id.
				String stateCode = SharePreferenceUtil.getApproveState(this)
						.getStatusCode();
				if (stateCode.equals("0") || stateCode.equals("1")) {
					MyUtil.showDialog(OrderDetailActivity.this,
							parseGoodsDetail.getPhone(),
							parseGoodsDetail.getGoodsId(),
							parseGoodsDetail.getGoodsUserId(), "yes", btn_orderDetail,"");
				}else if (stateCode.equals("2")) {
					MyUtil.showDialogCall(OrderDetailActivity.this,
							"callPhone", parseGoodsDetail.getPhone(),
							parseGoodsDetail.getGoodsId(), "yes", btn_orderDetail, "","");
				} else {
					MyUtil.showDialog(OrderDetailActivity.this,
							parseGoodsDetail.getPhone(),
							parseGoodsDetail.getGoodsId(),
							parseGoodsDetail.getGoodsUserId(), "yes", btn_orderDetail,"");
				}
				break;
			case R.id.rl_orderDetailBussiness:// 查询商家诚信
				// Passes the poster id, name and verified flag from the parsed detail, plus the
				// three status codes received from the caller, to the business credit screen.
				Intent intent_bussiness = new Intent();
				intent_bussiness.putExtra("goodsUserId",
						parseGoodsDetail.getGoodsUserId());
				intent_bussiness.putExtra("name", parseGoodsDetail.getName());
				intent_bussiness.putExtra("verified", parseGoodsDetail.getVerified());
				intent_bussiness.putExtra("coStatusCode", coStatusCode);
				intent_bussiness.putExtra("peStatusCode", peStatusCode);
				intent_bussiness.putExtra("statusCode", statusCode);
				intent_bussiness.setClass(this, BusinessCreditActivity.class);
				startActivity(intent_bussiness);
				break;
			case R.id.rl_intentNo:// 无网络提示
				// Tapping the no-network row opens the system wireless settings; it does not retry
				// on its own.
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(intent);
				break;
			case R.id.tv_falsh:// 刷新数据
				// Refresh sends the same request again with the values read in initWidget; the
				// spinner and frame visibility are not reset first.
				initGoodsDetail();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent's resume and pause calls are paired in onResume and onPause so page
		// time is recorded for this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy, so all four handles are passed on whichever lookups ran.
		DButil.closeUnused(db, db1, db2, db3); // 详情未查到时仍开着的数据库
		super.onDestroy();
	}

}
