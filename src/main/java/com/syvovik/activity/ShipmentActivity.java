/*
 * Builds a goods-shipping post from a form of start and end places, goods details, truck length,
 * price and contacts, and submits it encrypted. When the "goodsId" extra names a goods record,
 * onCreate first fetches it and showTemplete fills the form from the reply. Both requests go
 * through post, which tells them apart by the url it was given and dismisses pdShipment in both
 * callbacks, so callers must create and show that dialog first. Place labels are turned into codes
 * with placeCode and back into labels with placeName, using the bundled place database.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.syvovik.adapter.CarTypeAdapter;
import com.syvovik.db.ReadAssets;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.util.ConfigUtil;
import com.syvovik.util.DButil;
import com.syvovik.util.KApplication;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.ProgressShow;
import com.syvovik.util.SharePreferenceUtil;

import org.apache.http.Header;

/** 发布货源：goodsId 为空或"0"时是空白的，否则按该货单（模板）填好 */
public class ShipmentActivity extends Activity implements View.OnClickListener {
	// 标题头部控件
	private ImageView iv_wlpBack, iv_wlpAdd, iv_shipmentS, iv_shipmentE;
	private TextView tv_wlpTitle, tv_shipmentSelectS, tv_shipmentSelectE;
	private RelativeLayout rl_wlpTitle, rl_shipmentSelectS, rl_shipmentSelectE,
			rl_shipmentStart, rl_shipmentEnd;
	private GridView gv_shipmentStart, gv_shipmentEnd;
	private Button btn_shipmentNextStart, btn_shipmentNextEnd, btn_shipmentSend;
	private EditText et_shipmentGoodsName, et_shipmentWeight, et_shipmentVolume,
			et_shipmentPrice, et_shipmentTime, et_shipmentName, et_shipmentPhone,
			et_shipmentRemarks;
	private Spinner sp_shipmentCarLength;
	/**
	 * Index 0 means any length and is sent as "0"; every other entry is a number followed by the
	 * one-character unit "米", which onClick strips and showTemplete adds back.
	 */
	private String [] carLength = new String []{"车长不限","4.2米","4.5米","5米","6.2米","6.8米","7.2米","7.7米","7.8米","8.2米","8.6米","8.7米","9.6米","11.7米","12.5米","13米","13.5米","14米","16米","17米","17.5米","18米"};
	/**
	 * goodsId comes from the intent and selects between the blank form and a prefilled one.
	 */
	private String token, loginName, userId, goodsId;
	/**
	 * Created by whichever caller starts a request; post's callbacks dismiss it.
	 */
	private ProgressDialog pdShipment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shipment);
		initWidget();
		token = SharePreferenceUtil.getSharedUserInfo(this).getToken();
		loginName = SharePreferenceUtil.getSharedUserInfo(this).getLoginName();
		userId = SharePreferenceUtil.getSharedUserInfo(this).getUserId();
		// The phone field defaults to the login name; a loaded record overwrites it in
		// showTemplete.
		et_shipmentPhone.setText(loginName);
		goodsId = getIntent().getStringExtra("goodsId");
		// 从货单进入时取该货单的内容
		if (MyUtil.stringNotEmpty(goodsId) && !goodsId.equals("0")) {
			pdShipment = ProgressShow.progress(this, "正在获取货单...");
			pdShipment.show();
			try {
				// If encrypting the body throws, post is never called and only the stack trace is
				// printed.
				post(ConfigUtil.ACTION_TEMPLETE_DETAIL, MyUtil.aes(MyUtil.createJsonString(
						new GoodsEntity(token, loginName, goodsId, "", 0))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		KApplication.getInstance().addActivity(this);
	}

	private void initWidget() {
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);
		rl_shipmentSelectS = (RelativeLayout) findViewById(R.id.rl_shipmentSelectS);
		rl_shipmentSelectE = (RelativeLayout) findViewById(R.id.rl_shipmentSelectE);
		rl_shipmentStart = (RelativeLayout) findViewById(R.id.rl_shipmentStart);
		rl_shipmentEnd = (RelativeLayout) findViewById(R.id.rl_shipmentEnd);
		tv_shipmentSelectS = (TextView) findViewById(R.id.tv_shipmentSelectS);
		tv_shipmentSelectE = (TextView) findViewById(R.id.tv_shipmentSelectE);
		iv_shipmentS = (ImageView) findViewById(R.id.iv_shipmentS);
		iv_shipmentE = (ImageView) findViewById(R.id.iv_shipmentE);
		gv_shipmentStart = (GridView) findViewById(R.id.gv_shipmentStart);
		gv_shipmentEnd = (GridView) findViewById(R.id.gv_shipmentEnd);
		btn_shipmentNextStart = (Button) findViewById(R.id.btn_shipmentNextStart);
		btn_shipmentNextEnd = (Button) findViewById(R.id.btn_shipmentNextEnd);
		btn_shipmentSend = (Button) findViewById(R.id.btn_shipmentSend);
		et_shipmentGoodsName = (EditText) findViewById(R.id.et_shipmentGoodsName);
		et_shipmentWeight = (EditText) findViewById(R.id.et_shipmentWeight);
		et_shipmentVolume = (EditText) findViewById(R.id.et_shipmentVolume);
		et_shipmentPrice = (EditText) findViewById(R.id.et_shipmentPrice);
		et_shipmentTime = (EditText) findViewById(R.id.et_shipmentTime);
		et_shipmentName = (EditText) findViewById(R.id.et_shipmentName);
		et_shipmentPhone = (EditText) findViewById(R.id.et_shipmentPhone);
		et_shipmentRemarks = (EditText) findViewById(R.id.et_shipmentRemarks);
		sp_shipmentCarLength = (Spinner) findViewById(R.id.sp_shipmentCarLength);

		// The title bar always uses the goods-owner colour; this screen does not read the
		// identity.
		rl_wlpTitle.setBackgroundColor(getResources().getColor(R.color.car_user_orange));
		tv_wlpTitle.setText("发布货源");
		iv_wlpAdd.setVisibility(View.GONE);
		sp_shipmentCarLength.setAdapter(new CarTypeAdapter(this, carLength));
		MyUtil.setPricePoint(et_shipmentPrice);
		iv_wlpBack.setOnClickListener(this);
		rl_shipmentSelectS.setOnClickListener(this);
		rl_shipmentSelectE.setOnClickListener(this);
		btn_shipmentSend.setOnClickListener(this);
	}

	/**
	 * 获取货单（gettempletebygoodsid）或发布货源（submitgoodsnews）
	 */
	private void post(final String url, String jsonStr) {
		// url is final so the callback can compare it against ACTION_SEND_GOODS and choose between
		// finishing after a post and filling the form.
		AsyncHttpClient clientShipment = new AsyncHttpClient();
		clientShipment.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		clientShipment.setSSLSocketFactory(MyUtil.getSocketFactory(ShipmentActivity.this));
		RequestParams paramsShipment = new RequestParams();
		paramsShipment.put("info", jsonStr);
		clientShipment.post(url, paramsShipment, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Dismissed before the body check, so an empty reply closes the dialog and ends
				// the callback.
				pdShipment.dismiss();
				String returnShipment = new String(responseBody);
				if (returnShipment == null || "".equals(returnShipment)) {
					return;
				}
				// Both kinds of reply are parsed as one goods record, whether it is a fetched
				// record or the result of a post.
				GoodsInfoEntity parseShipment = ParseUtil.parseGoodsDetail(returnShipment);
				if (parseShipment.getCode().equals("0")) {
					if (url.equals(ConfigUtil.ACTION_SEND_GOODS)) {
						// 发布成功，回到发货页
						MyUtil.showToastString(ShipmentActivity.this, parseShipment.getErrorCode());
						Intent intent_main = new Intent(ShipmentActivity.this, MainActivity.class);
						intent_main.putExtra("index", 2);
						// FLAG_ACTIVITY_CLEAR_TOP closes the screens above an existing
						// MainActivity in the task instead of stacking a new one on top.
						intent_main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent_main);
						finish();
					} else {
						// Any other url with code "0" is the record fetch, so the form is filled.
						showTemplete(parseShipment);
					}
				} else if (parseShipment.getCode().equals("1")
						|| parseShipment.getCode().equals("8")
						|| parseShipment.getCode().equals("9")) {
					// 登录失效，跳转到登录页
					MyUtil.showToastString(ShipmentActivity.this, parseShipment.getErrorCode());
					startActivity(new Intent(ShipmentActivity.this, LoginActivity.class));
					finish();
				} else {
					// Other codes only show the server message; the form keeps its contents.
					MyUtil.showToastString(ShipmentActivity.this, parseShipment.getErrorCode());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				pdShipment.dismiss();
				MyUtil.showToastIntentFail(ShipmentActivity.this);
			}
		});
	}

	// 按货单填好各项
	private void showTemplete(GoodsInfoEntity templete) {
		// Labels are built in the same form that placeCode reads back when sending.
		tv_shipmentSelectS.setText(placeName(templete.getStartCity(), templete.getStartArea()));
		tv_shipmentSelectE.setText(placeName(templete.getEndCity(), templete.getEndArea()));
		et_shipmentGoodsName.setText(templete.getGoodsName());
		et_shipmentWeight.setText(templete.getGoodsWeight());
		et_shipmentVolume.setText(templete.getGoodsVolume());
		et_shipmentPrice.setText(templete.getGoodsPrice());
		et_shipmentTime.setText(templete.getSubmitTime());
		et_shipmentName.setText(templete.getName());
		et_shipmentPhone.setText(templete.getPhone());
		et_shipmentRemarks.setText(templete.getRemarks());
		// The loop starts at 1, so index 0 is never matched. A driverLen of "4.2" matches "4.2米"
		// at index 1, while "0" matches nothing and leaves the spinner on its current selection.
		for (int i = 1; i < carLength.length; i++) {
			if (carLength[i].equals(templete.getDriverLen() + "米")) {
				sp_shipmentCarLength.setSelection(i);
			}
		}
	}

	// 区code为0时为市名，否则为区县名（与选择地点时写入的一样）
	private String placeName(String city, String area) {
		ReadAssets readAssets = new ReadAssets();
		// For area "0" the city name is shown; otherwise the area's name is shown.
		if (area.equals("0")) {
			return DButil.findCityNameByCityCode(readAssets.openDatabase(this), city);
		}
		return DButil.findAreaNameByAreaCode(readAssets.openDatabase(this), area);
	}

	// 地名（市名或区县名）查省、市、区县编码，区县为"0"表示全市
	private String[] placeCode(String name) {
		ReadAssets readAssets = new ReadAssets();
		// A label is first tried as a city name, and a match gives area "0". Otherwise it is taken
		// as an area name, and its city is looked up from the area code.
		String city = DButil.findCityIdByName(readAssets.openDatabase(this), name);
		String area = "0";
		if (city == null || "".equals(city)) {
			area = DButil.findAreaIdByName(readAssets.openDatabase(this), name);
			city = DButil.findCityCodeByAreaCode(readAssets.openDatabase(this), area);
		}
		// The result is {province, city, area}, with the province found from the city code in both
		// branches.
		return new String[] {
				DButil.findProvinceCodeByCityCode(readAssets.openDatabase(this), city), city, area };
	}

	@Override
	public void onClick(View v) {
		// Taps that MyUtil.isFastClick flags are dropped before any branch runs.
		if (MyUtil.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_wlpBack:
			finish();
			break;
		// 出发地
		case R.id.rl_shipmentSelectS:
			MyUtil.initProvince(ShipmentActivity.this, btn_shipmentNextStart,
					gv_shipmentStart, "start", rl_shipmentStart, tv_shipmentSelectS,
					tv_shipmentSelectE, iv_shipmentS, iv_shipmentE, btn_shipmentSend,
					null, "yes", "");
			// Tapping the row again hides the start panel; the end panel is hidden so only one
			// picker is open.
			rl_shipmentStart.setVisibility(rl_shipmentStart.getVisibility() == View.VISIBLE
					? View.GONE : View.VISIBLE);
			rl_shipmentEnd.setVisibility(View.GONE);
			break;
		// 目的地
		case R.id.rl_shipmentSelectE:
			MyUtil.initProvince(ShipmentActivity.this, btn_shipmentNextEnd,
					gv_shipmentEnd, "end", rl_shipmentEnd, tv_shipmentSelectS,
					tv_shipmentSelectE, iv_shipmentS, iv_shipmentE, btn_shipmentSend,
					null, "yes", "");
			// The same toggle for the end panel, closing the start panel.
			rl_shipmentEnd.setVisibility(rl_shipmentEnd.getVisibility() == View.VISIBLE
					? View.GONE : View.VISIBLE);
			rl_shipmentStart.setVisibility(View.GONE);
			break;
		case R.id.btn_shipmentSend:
			// The labels keep their placeholder text until a place is picked, so an unchanged
			// label means no choice. After that, name, weight, volume, contact and phone must each
			// pass MyUtil.stringNotEmpty, checked in that order; price, time and remarks are not
			// checked.
			if (tv_shipmentSelectS.getText().toString().equals("请选择出发地")) {
				MyUtil.showToastString(this, "请选择出发地");
			} else if (tv_shipmentSelectE.getText().toString().equals("请选择目的地")) {
				MyUtil.showToastString(this, "请选择目的地");
			} else if (!MyUtil.stringNotEmpty(et_shipmentGoodsName.getText().toString().trim())) {
				MyUtil.showToastString(this, "请输入货物名称");
			} else if (!MyUtil.stringNotEmpty(et_shipmentWeight.getText().toString().trim())) {
				MyUtil.showToastString(this, "请输入货物重量");
			} else if (!MyUtil.stringNotEmpty(et_shipmentVolume.getText().toString().trim())) {
				MyUtil.showToastString(this, "请输入货物体积");
			} else if (!MyUtil.stringNotEmpty(et_shipmentName.getText().toString().trim())) {
				MyUtil.showToastString(this, "请输入联系人");
			} else if (!MyUtil.stringNotEmpty(et_shipmentPhone.getText().toString().trim())) {
				MyUtil.showToastString(this, "请输入联系电话");
			} else {
				// Each label becomes {province, city, area} codes through placeCode.
				String[] start = placeCode(tv_shipmentSelectS.getText().toString());
				String[] end = placeCode(tv_shipmentSelectE.getText().toString());
				GoodsInfoEntity goods = new GoodsInfoEntity();
				goods.token = token;
				goods.loginName = loginName;
				goods.userId = userId;
				goods.startProvince = start[0];
				goods.startCity = start[1];
				goods.startArea = start[2];
				goods.endProvince = end[0];
				goods.endCity = end[1];
				goods.endArea = end[2];
				goods.goodsName = et_shipmentGoodsName.getText().toString().trim();
				goods.goodsWeight = et_shipmentWeight.getText().toString().trim();
				goods.goodsVolume = et_shipmentVolume.getText().toString().trim();
				// 车长"0"为不限，价格"0"为电话面议
				int position = sp_shipmentCarLength.getSelectedItemPosition();
				// Example: position 3 is "5米", so driverLen becomes "5"; position 0 sends "0".
				goods.driverLen = position == 0 ? "0"
						: carLength[position].substring(0, carLength[position].length() - 1);
				// When MyUtil.stringNotEmpty rejects the price text, "0" is sent; otherwise the
				// text is sent as typed.
				goods.goodsPrice = MyUtil.stringNotEmpty(et_shipmentPrice.getText().toString())
						? et_shipmentPrice.getText().toString() : "0";
				goods.submitTime = et_shipmentTime.getText().toString().trim();
				goods.name = et_shipmentName.getText().toString().trim();
				goods.phone = et_shipmentPhone.getText().toString().trim();
				goods.remarks = et_shipmentRemarks.getText().toString().trim();
				// The dialog is created before post, whose callbacks dismiss it.
				pdShipment = ProgressShow.progress(this, "正在发布货源...");
				pdShipment.show();
				try {
					post(ConfigUtil.ACTION_SEND_GOODS, MyUtil.aes(MyUtil.createJsonString(goods)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session calls, paired across onResume and onPause.
		MobclickAgent.onResume(ShipmentActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(ShipmentActivity.this);
	}
}
