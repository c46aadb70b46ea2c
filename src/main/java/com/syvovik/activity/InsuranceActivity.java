/*
 * Collects a cargo insurance application on one screen, prices it on the device and submits it to
 * the server. onCreate reads the user's identity and session from shared preferences, binds and
 * themes the views, and fills the unit spinner. The click, radio and spinner listeners then keep
 * the coverage code, goods class and unit in fields. Pressing the insure button runs
 * calculateMoney, which validates the form, maps the chosen cities to codes through the bundled
 * database, computes the premium and hands it to submitInsurance. That method posts the encoded
 * request and, when the server answers with code "0", opens the payment screen with the order
 * number and premium.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syvovik.adapter.InsuranceAdapter;
import com.syvovik.db.ReadAssets;
import com.syvovik.entity.InsuranceEntity;
import com.syvovik.util.ConfigUtil;
import com.syvovik.util.DButil;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.SharePreferenceUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Screen that acts as its own click, radio-group and spinner listener, so every callback below
 * reads and writes the same view and state fields.
 */
public class InsuranceActivity extends Activity implements OnClickListener,
		OnCheckedChangeListener,OnItemSelectedListener{
	private ImageView iv_insuranceS;
	private ImageView iv_insuranceE;
	private ImageView iv_wlpBack;
	private ImageView iv_wlpAdd;
	private RadioGroup rg_insurance;
	private GridView gv_insuranceStart;
	private GridView gv_insuranceEnd;
	private RelativeLayout rl_wlpTitle;
	private RelativeLayout rl_insuranceStart;
	private RelativeLayout rl_insuranceEnd;
	private RelativeLayout rl_insuranceSelectS;
	private RelativeLayout rl_insuranceSelectE;
	private RelativeLayout rl_insuranceCarNumber;
	private RelativeLayout rl_insuranceGoodsType;
	private TextView et_insuranceSelectS;
	private TextView et_insuranceSelectE;
	private EditText et_insuranceCarNumber;
	private EditText et_insuranceMoney;
	private EditText et_insuranceNumber;
	private EditText et_insuranceInvoice;
	private TextView tv_wlpTitle;
	private TextView tv_insuranceType;// 货品类别
	private TextView tv_insuranceExplain;// 免赔额详细说明
	private TextView tv_insuranceRead;// 保险须知及保险条款
	private TextView tv_insuranceThree;// 仅全额保额时显示
	private Button btn_insuranceNextStart;
	private Button btn_insuranceNextEnd;
	private Button btn_insurance;
	private CheckBox cb_insuranceRead;
	private RadioButton rb_insuranceBasic;
	private RadioButton rb_insuranceSynthesize;
	private RadioButton rb_insuranceAll;
	private String type;
	private String identity;
	private String token;
	private String userId;
	private String userName;
	/**
	 * Open state of the departure and destination lists: true means the list is collapsed and the
	 * next tap on its row expands it.
	 */
	private boolean flagS = true;
	private boolean flagE = true;
	private InsuranceAdapter adapterInsurance;
	private Spinner insuranceSpinnerUnit; // 下拉框
	/**
	 * Starts equal to the first spinner entry, so the unit is set even if the spinner never fires
	 * onItemSelected; it is appended to the package count sent to the server.
	 */
	private String unit = "箱";
	private List<String> insuranceList = new ArrayList<String>();//下拉框数据
	
	private String insuranceType = "021E01";// 保额类型：类型1：基本保额；类型2：综合保额；类型3：全额保额
												// 默认选择：基本保额
	private double moneyInsurance;// 保险费用
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_insurance);

		// Session values are read once here and then sent unchanged with every submission from
		// this screen.
		identity = SharePreferenceUtil.getIdentity(this);
		token = SharePreferenceUtil.getSharedUserInfo(this).getToken();
		userId = SharePreferenceUtil.getSharedUserInfo(this).getUserId();
		userName = SharePreferenceUtil.getSharedUserInfo(this).getLoginName();
		
		initWidget();
		
		// Order matters: onItemSelected looks the unit up in this list by spinner position, so
		// index 0 is 箱 and index 1 is 吨.
		insuranceList.add("箱");
		insuranceList.add("吨");
		adapterInsurance = new InsuranceAdapter(this, insuranceList);
		insuranceSpinnerUnit.setAdapter(adapterInsurance);
	}

	private void initWidget() {
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);
		btn_insurance = (Button) findViewById(R.id.btn_insurance);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		et_insuranceSelectS = (TextView) findViewById(R.id.et_insuranceSelectS);
		et_insuranceSelectE = (TextView) findViewById(R.id.et_insuranceSelectE);
		btn_insuranceNextStart = (Button) findViewById(R.id.btn_insuranceNextStart);
		btn_insuranceNextEnd = (Button) findViewById(R.id.btn_insuranceNextEnd);
		gv_insuranceStart = (GridView) findViewById(R.id.gv_insuranceStart);
		gv_insuranceEnd = (GridView) findViewById(R.id.gv_insuranceEnd);
		rl_insuranceStart = (RelativeLayout) findViewById(R.id.rl_insuranceStart);
		rl_insuranceEnd = (RelativeLayout) findViewById(R.id.rl_insuranceEnd);
		iv_insuranceS = (ImageView) findViewById(R.id.iv_insuranceS);
		iv_insuranceE = (ImageView) findViewById(R.id.iv_insuranceE);
		rl_insuranceSelectS = (RelativeLayout) findViewById(R.id.rl_insuranceSelectS);
		rl_insuranceSelectE = (RelativeLayout) findViewById(R.id.rl_insuranceSelectE);
		rl_insuranceCarNumber = (RelativeLayout) findViewById(R.id.rl_insuranceCarNumber);
		rl_insuranceGoodsType = (RelativeLayout) findViewById(R.id.rl_insuranceGoodsType);
		et_insuranceCarNumber = (EditText) findViewById(R.id.et_insuranceCarNumber);
		et_insuranceMoney = (EditText) findViewById(R.id.et_insuranceMoney);
		et_insuranceNumber = (EditText) findViewById(R.id.et_insuranceNumber);
		et_insuranceInvoice = (EditText) findViewById(R.id.et_insuranceInvoice);
		tv_insuranceType = (TextView) findViewById(R.id.tv_insuranceType);
		rg_insurance = (RadioGroup) findViewById(R.id.rg_insurance);
		rb_insuranceBasic = (RadioButton) findViewById(R.id.rb_insuranceBasic);
		rb_insuranceSynthesize = (RadioButton) findViewById(R.id.rb_insuranceSynthesize);
		rb_insuranceAll = (RadioButton) findViewById(R.id.rb_insuranceAll);
		tv_insuranceRead = (TextView) findViewById(R.id.tv_insuranceRead);
		insuranceSpinnerUnit = (Spinner) findViewById(R.id.insuranceSpinnerUnit);
		tv_insuranceExplain = (TextView) findViewById(R.id.tv_insuranceExplain);
		tv_insuranceThree = (TextView) findViewById(R.id.tv_insuranceThree);
		cb_insuranceRead = (CheckBox) findViewById(R.id.cb_insuranceRead);
		
		// TYPE_NULL keeps the soft keyboard from opening; the plate is entered through
		// MyUtil.showDialogCarNumber, which onClick opens for both this field and its row.
		et_insuranceCarNumber.setInputType(EditorInfo.TYPE_NULL);
		MyUtil.setPricePoint(et_insuranceMoney);

		tv_wlpTitle.setText("投保");
		iv_wlpAdd.setVisibility(View.GONE);
		// Starts with the basic rate text so that it matches the default insuranceType code
		// 021E01.
		tv_insuranceExplain.setText("免赔额详细说明（费率：0.12‰)");
		// Title bar and buttons are tinted by role; an identity other than driver or ownerGoods
		// keeps the colours from the layout.
		if (identity.equals("driver")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.title_bg));
			btn_insurance.setBackgroundResource(R.drawable.btn_press_bg);
			btn_insuranceNextStart.setBackgroundResource(R.drawable.btn_press_bg);
			btn_insuranceNextEnd.setBackgroundResource(R.drawable.btn_press_bg);
		} else if (identity.equals("ownerGoods")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
			btn_insurance.setBackgroundResource(R.drawable.btn_press_bg_orange);
			btn_insuranceNextStart.setBackgroundResource(R.drawable.btn_press_bg_orange);
			btn_insuranceNextEnd.setBackgroundResource(R.drawable.btn_press_bg_orange);
		}

		iv_wlpBack.setOnClickListener(this);
		rl_insuranceSelectS.setOnClickListener(this);
		rl_insuranceSelectE.setOnClickListener(this);
		btn_insuranceNextStart.setOnClickListener(this);
		btn_insuranceNextEnd.setOnClickListener(this);
		rl_insuranceCarNumber.setOnClickListener(this);
		et_insuranceCarNumber.setOnClickListener(this);
		rl_insuranceGoodsType.setOnClickListener(this);
		// The radio group drives insuranceType, which is why no coverage value is read from the
		// buttons inside calculateMoney.
		rg_insurance.setOnCheckedChangeListener(this);
		btn_insurance.setOnClickListener(this);
		tv_insuranceRead.setOnClickListener(this);
		insuranceSpinnerUnit.setOnItemSelectedListener(this);// 下拉框
	}

	/**
	 * Keeps the rate text, the full-coverage note and insuranceType in step: basic is 021E01 at
	 * 0.12‰, comprehensive 021E02 at 0.16‰, full 021E03 at 0.24‰, and only full coverage shows
	 * tv_insuranceThree. An id matching none of the three changes nothing.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == rb_insuranceBasic.getId()) {
			tv_insuranceExplain.setText("免赔额详细说明（费率：0.12‰)");
			tv_insuranceThree.setVisibility(View.GONE);
			insuranceType = "021E01";// 基本保额
		} else if (checkedId == rb_insuranceSynthesize.getId()) {
			tv_insuranceExplain.setText("免赔额详细说明（费率：0.16‰)");
			tv_insuranceThree.setVisibility(View.GONE);
			insuranceType = "021E02";// 综合保额
		} else if (checkedId == rb_insuranceAll.getId()) {
			tv_insuranceExplain.setText("免赔额详细说明（费率：0.24‰)");
			tv_insuranceThree.setVisibility(View.VISIBLE);
			insuranceType = "021E03";// 全额保额
		}
	}

	// 点击投保，计算保险费用并传至服务器
	private void calculateMoney() {
		// The local type holds the goods-class label and shadows the type field that onClick uses
		// for start and end. The amount is entered in units of ten thousand, as the minimum-amount
		// toast and the later multiplication by 10000 show.
		String start = et_insuranceSelectS.getText().toString();
		String end = et_insuranceSelectE.getText().toString();
		String carNumber = et_insuranceCarNumber.getText().toString();
		String money = et_insuranceMoney.getText().toString();
		String type = tv_insuranceType.getText().toString();
		String much = et_insuranceNumber.getText().toString();
		String number = et_insuranceInvoice.getText().toString();
		ReadAssets readAssets = new ReadAssets();
		SQLiteDatabase dbS1 = readAssets.openDatabase(this);
		SQLiteDatabase dbE1 = readAssets.openDatabase(this);
		SQLiteDatabase dbS2 = readAssets.openDatabase(this);
		SQLiteDatabase dbE2 = readAssets.openDatabase(this);
		// City names are turned into city ids, and those ids into province codes. The ids are what
		// get submitted, and the province codes choose the regional surcharge below.
		String startCity = DButil.findCityIdByName(dbS1, start);
		String endCity = DButil.findCityIdByName(dbE1, end);
		String startProvince = DButil.findProvinceCodeByCityCode(dbS2,
				startCity);
		String endProvince = DButil.findProvinceCodeByCityCode(dbE2, endCity);
		// Checks run in order and the first one that fails shows its toast and stops: both places
		// chosen (the placeholder texts mean not chosen), a plate of exactly 7 characters, an
		// amount of at least 1, a package count, a waybill or invoice number, and the terms box
		// ticked.
		if (start.equals("请选择出发地") || end.equals("请选择目的地")) {
			MyUtil.showToastString(this, "请选择出发地或目的地");
		} else if (carNumber == null || "".equals(carNumber)
				|| carNumber.length() != 7) {
			MyUtil.showToastString(this, "请选择正确的车牌号");
		} else if (money == null || "".equals(money)
				|| Double.valueOf(money) < 1) {
			MyUtil.showToastString(this, "投保金额最少1万元");
		} else if (much == null || "".equals(much)) {
			MyUtil.showToastString(this, "包装数量不能为空");
		} else if (number == null || "".equals(number)) {
			MyUtil.showToastString(this, "运单/发票号不能为空");
		} else if (!cb_insuranceRead.isChecked()) {
			MyUtil.showToastString(this, "请阅读并同意《保险须知及保险条款》");
		} else {
			// 出发地或目的地在这些省份时费率乘以1.5
			if (startProvince.equals("430000") || startProvince.equals("460000")
					|| endProvince.equals("430000")
					|| endProvince.equals("460000")) {
				// For routes touching the first province group, the coverage rate is multiplied by
				// 1.5, and class-two goods by a further 1.5. For example, amount 100 with
				// comprehensive cover and class-two goods gives 100 × 10000 × 0.00016 × 1.5 × 1.5
				// = 360.
				if (insuranceType.equals("021E01")) {// 基本保额
					if (type.equals("一类货品")) {
						moneyInsurance = Double.valueOf(money) * 10000
								* 0.00012 * 1.5;
					} else if (type.equals("二类货品")) {
						moneyInsurance = Double.valueOf(money) * 10000
								* 0.00012 * 1.5 * 1.5;
					}
				} else if (insuranceType.equals("021E02")) {// 综合保额
					if (type.equals("一类货品")) {
						moneyInsurance = Double.valueOf(money) * 10000
								* 0.00016 * 1.5;
					} else if (type.equals("二类货品")) {
						moneyInsurance = Double.valueOf(money) * 10000
								* 0.00016 * 1.5 * 1.5;
					}
				} else if (insuranceType.equals("021E03")) {// 全额保额
					if (type.equals("一类货品")) {
						moneyInsurance = Double.valueOf(money) * 10000
								* 0.00024 * 1.5;
					} else if (type.equals("二类货品")) {
						moneyInsurance = Double.valueOf(money) * 10000
								* 0.00024 * 1.5 * 1.5;
					}
				}
			} else if (startProvince.equals("530000")
					|| startProvince.equals("520000")
					|| startProvince.equals("510000")
					|| endProvince.equals("530000")
					|| endProvince.equals("520000")
					|| endProvince.equals("510000")) {
				// This group is checked only when the first one did not match, so a route touching
				// both groups gets the 1.5 factor. Here the regional factor is 1.2, with class two
				// still × 1.5: amount 100, comprehensive, class two gives 100 × 10000 × 0.00016 ×
				// 1.5 × 1.2 = 288.
				if (insuranceType.equals("021E01")) {// 基本保额
					if (type.equals("一类货品")) {
						moneyInsurance = Double.valueOf(money) * 10000
								* 0.00012 * 1.2;
					} else if (type.equals("二类货品")) {
						moneyInsurance = Double.valueOf(money) * 10000
								* 0.00012 * 1.5 * 1.2;
					}
				} else if (insuranceType.equals("021E02")) {// 综合保额
					if (type.equals("一类货品")) {
						moneyInsurance = Double.valueOf(money) * 10000
								* 0.00016 * 1.2;
					} else if (type.equals("二类货品")) {
						moneyInsurance = Double.valueOf(money) * 10000
								* 0.00016 * 1.5 * 1.2;
					}
				} else if (insuranceType.equals("021E03")) {// 全额保额
					if (type.equals("一类货品")) {
						moneyInsurance = Double.valueOf(money) * 10000
								* 0.00024 * 1.2;
					} else if (type.equals("二类货品")) {
						moneyInsurance = Double.valueOf(money) * 10000
								* 0.00024 * 1.5 * 1.2;
					}
				}
			} else {
				// No regional factor applies here, so class one pays the plain rate and class two
				// pays 1.5 times it. For example, amount 50 with basic cover and class-one goods
				// gives 50 × 10000 × 0.00012 = 60.
				if (insuranceType.equals("021E01")) {// 基本保额
					if (type.equals("一类货品")) {
						moneyInsurance = Double.valueOf(money) * 10000
								* 0.00012;
					} else if (type.equals("二类货品")) {
						moneyInsurance = Double.valueOf(money) * 10000
								* 0.00012 * 1.5;
					}
				} else if (insuranceType.equals("021E02")) {// 综合保额
					if (type.equals("一类货品")) {
						moneyInsurance = Double.valueOf(money) * 10000
								* 0.00016;
					} else if (type.equals("二类货品")) {
						moneyInsurance = Double.valueOf(money) * 10000
								* 0.00016 * 1.5;
					}
				} else if (insuranceType.equals("021E03")) {// 全额保额
					if (type.equals("一类货品")) {
						moneyInsurance = Double.valueOf(money) * 10000
								* 0.00024;
					} else if (type.equals("二类货品")) {
						moneyInsurance = Double.valueOf(money) * 10000
								* 0.00024 * 1.5;
					}
				}
			}
			// Rounded half-up to two decimals and then raised to a minimum premium of 10. For
			// example, amount 5 with basic cover and class one gives 6.00, which becomes 10; a
			// value of 288.004 becomes 288.0.
			BigDecimal bigMoney = new BigDecimal(moneyInsurance);
			double moneyTwo = bigMoney.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			if (moneyTwo < 10) {
				moneyTwo = 10;
			}
			// The class label is replaced by the code the server receives: 01 for class one, 02
			// for class two.
			if (type.equals("一类货品")) {
				type = "01";
			} else if (type.equals("二类货品")) {
				type = "02";
			}
			// The package count is sent with its unit joined on, for example "20" plus 箱 gives
			// "20箱". The premium is sent as the text form of the rounded double.
			submitInsurance(startCity, endCity, carNumber, money,
					String.valueOf(moneyTwo), type, much + unit, number,insuranceType);
		}
	}

	/**
	 * Wraps the form and session values in an InsuranceEntity, turns it into JSON and posts it
	 * asynchronously. Everything after the post happens in the response handler on a later
	 * callback, not before this method returns.
	 */
	private void submitInsurance(String start, String end, String carNumber,
			String money, String moneyTwo, String goodsType, String much,
			String number, String insuranceType) {
		InsuranceEntity insuranceEntity = new InsuranceEntity(token, userId,
				userName, start, end, carNumber, money, moneyTwo, goodsType,
				much, number, insuranceType);
		String jsonInsurance = MyUtil.createJsonString(insuranceEntity);
		Log.i("syvovik", "保险发送---");
		AsyncHttpClient clientInsurance = new AsyncHttpClient();
		RequestParams paramsInsurance = new RequestParams();
		try {
			// The JSON is passed through MyUtil.aes and sent as the single info parameter. An
			// exception while building or encoding it is only printed, so nothing is sent and the
			// user sees no message.
			paramsInsurance.put("info", MyUtil.aes(jsonInsurance));
			clientInsurance.post(ConfigUtil.ACTION_INSURANCE,
					paramsInsurance, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							// The body is decoded with the platform default charset before it is
							// parsed.
							String returnInsurance = new String(response);
							Log.i("syvovik", "保险接收---" + returnInsurance + "---"
									+ moneyTwo + "---" + money);
							// An empty body gives no feedback at all; only a non-empty body is
							// parsed and acted on.
							if (returnInsurance != null
									&& !"".equals(returnInsurance)) {
								InsuranceEntity parseInsurance = ParseUtil
										.parseInsurance(returnInsurance);
								// Code 0 means the order was created: the payment screen gets the
								// premium and the server's order number, tagged as an insurance
								// payment.
								if (parseInsurance.getCode().equals("0")) {
									Intent intentInsurance = new Intent(
											InsuranceActivity.this,
											PayVipActivity.class);
									intentInsurance.putExtra("whichPay",
											"insurance");
									intentInsurance.putExtra("howmuch",
											moneyTwo);
									intentInsurance.putExtra("orderNo",
											parseInsurance.getOrderNo());
									startActivity(intentInsurance);
								} else if (parseInsurance.getCode().equals("1")
										|| parseInsurance.getCode().equals("8")
										|| parseInsurance.getCode().equals("9")) {
									// Codes 1, 8 and 9 send the user to the login screen with the
									// server's message and close this screen. Any other code only
									// shows the message, and the form stays as filled in.
									startActivity(new Intent(
											InsuranceActivity.this,
											LoginActivity.class));
									MyUtil.showToastString(
											InsuranceActivity.this,
											parseInsurance.getErrorCode());
									finish();
								} else {
									MyUtil.showToastString(
											InsuranceActivity.this,
											parseInsurance.getErrorCode());
								}
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Transport or HTTP failures show MyUtil's generic failure toast and
							// leave the form untouched.
							MyUtil.showToastIntentFail(InsuranceActivity.this);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Position indexes insuranceList directly, so the spinner adapter must keep the same order
		// as that list.
		unit = insuranceList.get(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		// Each case is tied to a view that initWidget registered with this listener; ids that were
		// not registered fall to the empty default.
		switch (v.getId()) {
		case R.id.rl_insuranceSelectS:// 出发地
			type = "start";
			// The province picker is set up on every tap, before the toggle below, using the
			// departure grid, its next button and the start type.
			MyUtil.initProvince(this, btn_insuranceNextStart, gv_insuranceStart,
					type, rl_insuranceStart, et_insuranceSelectS,
					et_insuranceSelectE, iv_insuranceS, iv_insuranceE,
					btn_insurance, rl_wlpTitle,"yes","insurance");
			// The list collapses only when both the local flag and the shared static MyUtil.flagS
			// are false; if either is true, the tap expands the departure list instead.
			if (!flagS && !MyUtil.flagS) {
				// 收起出发地列表
				et_insuranceSelectS.setTextColor(getResources().getColor(
						R.color.line_gray_text));
				iv_insuranceS.setBackgroundResource(R.drawable.right_next);
				rl_insuranceStart.setVisibility(View.GONE);
				rl_insuranceEnd.setVisibility(View.GONE);
				btn_insurance.setVisibility(View.VISIBLE);
				flagS = true;
			} else {
				// 展开出发地列表，收起目的地列表
				et_insuranceSelectS.setTextColor(getResources().getColor(
						R.color.black_text));
				iv_insuranceS.setBackgroundResource(R.drawable.down);
				et_insuranceSelectE.setTextColor(getResources().getColor(
						R.color.line_gray_text));
				iv_insuranceE.setBackgroundResource(R.drawable.right_next);
				rl_insuranceStart.setVisibility(View.VISIBLE);
				rl_insuranceEnd.setVisibility(View.GONE);
				btn_insurance.setVisibility(View.GONE);
				flagS = false;
				MyUtil.flagS = false;
				// Expanding departure hides the destination list, so its flag is reset to make the
				// next destination tap expand it.
				flagE = true;
			}
			break;
		case R.id.rl_insuranceSelectE:// 目的地
			type = "end";
			MyUtil.initProvince(this, btn_insuranceNextEnd, gv_insuranceEnd,
					type, rl_insuranceEnd, et_insuranceSelectS,
					et_insuranceSelectE, iv_insuranceS, iv_insuranceE,
					btn_insurance, rl_wlpTitle,"yes","insurance");
			// Mirror of the departure case: the list collapses only when both flagE and
			// MyUtil.flagE are false, and expanding it hides the departure list and resets flagS.
			if (!flagE && !MyUtil.flagE) {
				// 收起目的地列表
				et_insuranceSelectE.setTextColor(getResources().getColor(
						R.color.line_gray_text));
				iv_insuranceE.setBackgroundResource(R.drawable.right_next);
				rl_insuranceEnd.setVisibility(View.GONE);
				rl_insuranceStart.setVisibility(View.GONE);
				btn_insurance.setVisibility(View.VISIBLE);
				flagE = true;
			} else {
				// 展开目的地列表，收起出发地列表
				et_insuranceSelectE.setTextColor(getResources().getColor(
						R.color.black_text));
				iv_insuranceE.setBackgroundResource(R.drawable.down);
				et_insuranceSelectS.setTextColor(getResources().getColor(
						R.color.line_gray_text));
				iv_insuranceS.setBackgroundResource(R.drawable.right_next);
				rl_insuranceEnd.setVisibility(View.VISIBLE);
				rl_insuranceStart.setVisibility(View.GONE);
				btn_insurance.setVisibility(View.GONE);
				flagE = false;
				MyUtil.flagE = false;
				flagS = true;
			}
			break;
		case R.id.rl_insuranceCarNumber:
		case R.id.et_insuranceCarNumber:// 填写车牌号
			// The row and the field open the same plate dialog, because the field itself takes no
			// keyboard input.
			MyUtil.showDialogCarNumber(this, et_insuranceCarNumber);
			break;
		case R.id.rl_insuranceGoodsType:// 弹出框（选择货品类型）
			// A custom layout is placed in the dialog's window after show(), and the two option
			// rows and their tick icons are looked up in that window.
			final AlertDialog insuranceTypeDialog = new AlertDialog.Builder(
					this).create();
			insuranceTypeDialog.show();
			insuranceTypeDialog.getWindow().setContentView(
					R.layout.dialog_insurance_type);
			RelativeLayout rl_insuranceTypeOne = (RelativeLayout) insuranceTypeDialog
					.getWindow().findViewById(R.id.rl_insuranceTypeOne);
			RelativeLayout rl_insuranceTypeTwo = (RelativeLayout) insuranceTypeDialog
					.getWindow().findViewById(R.id.rl_insuranceTypeTwo);
			final ImageView ivOne = (ImageView) insuranceTypeDialog.getWindow()
					.findViewById(R.id.iv_insuranceOneType);
			final ImageView ivTwo = (ImageView) insuranceTypeDialog.getWindow()
					.findViewById(R.id.iv_insuranceTwoType);
			// The ticks reflect the current label, and any label other than class one shows class
			// two as ticked. Picking a row sets the label that calculateMoney later reads and maps
			// to a code.
			if (tv_insuranceType.getText().toString().equals("一类货品")) {
				ivOne.setBackgroundResource(R.drawable.insurance_type_yes);
				ivTwo.setBackgroundResource(R.drawable.insurance_type_no);
			} else {
				ivOne.setBackgroundResource(R.drawable.insurance_type_no);
				ivTwo.setBackgroundResource(R.drawable.insurance_type_yes);
			}
			rl_insuranceTypeOne.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					tv_insuranceType.setText("一类货品");
					ivOne.setBackgroundResource(R.drawable.insurance_type_yes);
					ivTwo.setBackgroundResource(R.drawable.insurance_type_no);
					insuranceTypeDialog.dismiss();
				}
			});
			rl_insuranceTypeTwo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					tv_insuranceType.setText("二类货品");
					ivOne.setBackgroundResource(R.drawable.insurance_type_no);
					ivTwo.setBackgroundResource(R.drawable.insurance_type_yes);
					insuranceTypeDialog.dismiss();
				}
			});
			break;
		case R.id.tv_insuranceRead:// 打开网页，浏览保险须知及保险条款
			Intent intent_insurance = new Intent(this, WLPWebView.class);
			// The web view screen takes the page to show from this extra.
			intent_insurance.putExtra(ConfigUtil.KEY_WEBVIEW, 11);
			startActivity(intent_insurance);
			break;
		case R.id.btn_insurance:// 投保
			// Validation, pricing and submission all start here; the button is hidden while either
			// place list is open.
			calculateMoney();
			break;
		case R.id.iv_wlpBack:
			finish();
			break;
		default:
			break;
		}
	}

}
