/*
 * Lets the user enter a licence plate, pick a plate type and a registration city, then asks a
 * remote violation service for that vehicle's traffic violations. onCreate builds the title bar
 * and views and themes the screen by the stored user identity, and onClick sends every tap to its
 * own case. On submit the plate and the extra fields the three city flags call for are checked,
 * and submitData is then given a tag that selects the query URL. The network callback parses the
 * JSON reply, dismisses the shared progress dialog on every path it handles, and opens
 * DriverPeccancyList with the parsed records. Toggle flags, cityCode and driverTypeCode carry
 * state between taps.
 */
package com.syvovik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.syvovik.adapter.CarTypeAdapter;
import com.syvovik.db.ReadAssets;
import com.syvovik.entity.DriverPeccancy;
import com.syvovik.util.ConfigUtil;
import com.syvovik.util.DButil;
import com.syvovik.util.KApplication;
import com.syvovik.util.MyUtil;
import com.syvovik.util.NetConnection;
import com.syvovik.util.NetConnection.CallBack;
import com.syvovik.util.ProgressShow;
import com.syvovik.util.SharePreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汽车违章查询
 */
public class DriverPeccancyQuery extends Activity implements OnClickListener {

	// 头部按钮
	private ImageView iv_wlpAdd;
	private Button bt_submit;// 提交

	// 头部
	private TextView tv_title;

	// 选择城市
	private Button btn_queryCityNextPeccancy;// 搜索城市
	private GridView gv_queryCityPeccancy;// 显示城市
	private GridView gv_popCartype;// 显示车型

	// 显示city
	private RelativeLayout rl_queryCity;
	// pop
	private PopupWindow popupWindow;

	private ImageView iv_queryArea, ivOne;// 图标
	// 点击搜索城市
	private RelativeLayout rl_queryHint;
	// 选择车牌类型
	private RelativeLayout rl_queryCarType;

	private TextView tvOne, et_queryTypeChange, tv_city;

	// 输入框
	private EditText et_driver_number, et_chejiahao, et_fadongji, et_zhengshu;

	// 显示车型
	private RelativeLayout rl_fmGridView, rl_wlpTitle;

	// 车型适配
	private CarTypeAdapter adapter_carType;

	/**
	 * Created once in initView and reused for every query; submitData shows it and each handled
	 * callback path dismisses it.
	 */
	private ProgressDialog pd;// 加载提示框

	// 体现城市切换
	private boolean flag = true, flagCar = true;

	// 地区id,默认是北京
	private String cityCode = "110100";

	// 是否需要填写
	private String cityEngine = "1";// 发动机是否填写0:代表不填,1:代表填写
	/**
	 * These three flags are assigned only here. With engine "1", frame "0" and certificate "0",
	 * the submit handler takes its first branch and requires only the engine number.
	 */
	private String cityClassa = "0";// 车架号是否填写0:代表不填,1.代表填写
	private String cityRegist = "0";// 证书号（注册登记证书号）,0:不填写,1:填写

	// 车牌号
	private String driverNumber;
	// 车牌号类型,默认是02，是小型汽车
	private String driverTypeCode = "02";
	// 封装返回的数据
	private ArrayList<DriverPeccancy> list = null;

	// 用户身份信息
	private String identity;

	// 汽车类型
	private String[] carType = new String[] { 
			"小型车",
			"大型车", 
			"低速车", 
			"挂车", 
			"外籍汽车" };
	// 号牌种类代码,与carType一一对应
	private String[] carTypeCode = new String[] { "02", "01", "13", "15", "06" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.driver_peccancy_query);
		initActionBar();
		identity = SharePreferenceUtil.getIdentity(DriverPeccancyQuery.this);
		// initView has to run before the identity check below, since that check restyles views
		// that initView looks up.
		initView();

		// Identities other than "driver" and "ownerGoods" keep the colours from the layout.
		if (identity.equals("driver")) {
			// 头部设置
			rl_wlpTitle.setBackgroundColor(getResources().getColor(R.color.title_bg));
			// 提交按钮
			bt_submit.setBackgroundResource(R.drawable.btn_press_bg);
			btn_queryCityNextPeccancy.setBackgroundResource(R.drawable.btn_press_bg);
		} else if (identity.equals("ownerGoods")) {
			// 头部设置
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
			// 提交按钮
			bt_submit.setBackgroundResource(R.drawable.btn_press_bg_orange);
			btn_queryCityNextPeccancy.setBackgroundResource(R.drawable.btn_press_bg_orange);
		}

		// 点击车牌类型
		rl_queryCarType.setOnClickListener(this);

		//加入本地栈
		KApplication.getInstance().addActivity(DriverPeccancyQuery.this);

	}

	//初始化所有控件
	private void initView() {
		// Each view field is looked up once here, and later methods reuse these references instead
		// of searching the layout again.
		tv_city = (TextView) findViewById(R.id.tv_city);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		tv_city.setOnClickListener(this);

		btn_queryCityNextPeccancy = (Button) findViewById(R.id.btn_queryCityNextPeccancy);

		gv_queryCityPeccancy = (GridView) findViewById(R.id.gv_queryCityPeccancy);

		gv_popCartype = (GridView) findViewById(R.id.gv_popCartype);

		rl_queryCity = (RelativeLayout) findViewById(R.id.rl_queryCity);

		iv_queryArea = (ImageView) findViewById(R.id.iv_queryArea);

		rl_queryHint = (RelativeLayout) findViewById(R.id.rl_queryHint);

		rl_queryCarType = (RelativeLayout) findViewById(R.id.rl_queryCarType);

		rl_fmGridView = (RelativeLayout) findViewById(R.id.rl_fmGridView);

		et_queryTypeChange = (TextView) findViewById(R.id.et_queryTypeChange);

		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);

		// 加载提示框
		pd = ProgressShow.progress(DriverPeccancyQuery.this, "查询中,请稍候...");

		// 选择城市
		findViewById(R.id.rl_city_select).setOnClickListener(this);

		// 车牌号
		et_driver_number = (EditText) findViewById(R.id.et_driver_number);
		//监听车牌号大写
		et_driver_number.addTextChangedListener(new TextWatcher() {
			
			// setText would fire this watcher again and recurse without end, so the watcher
			// detaches itself, rewrites the text in upper case and then reattaches.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 先去掉监听器，否则会出现栈溢出  
				et_driver_number.removeTextChangedListener(this);  
				  
                 et_driver_number.setText(s.toString().toUpperCase());//转换大写  
                 // setText moves the cursor back to the start, so it is put at the end again. For
                 // example, typing "a" after "京" gives "京A" with the cursor after the A.
                 et_driver_number.setSelection(s.toString().length());//设置新的光标所在位置  
 
                 // 恢复监听器  
				et_driver_number.addTextChangedListener(this);  
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
				
			}
		});
		
		// 车架号
		et_chejiahao = (EditText) findViewById(R.id.et_chejiahao);
		// 发动机号
		et_fadongji = (EditText) findViewById(R.id.et_fadongji);
		// 证书号
		et_zhengshu = (EditText) findViewById(R.id.et_zhengshu);

		// 头部按钮
		iv_wlpAdd.setBackgroundResource(R.drawable.query_title);
		iv_wlpAdd.setOnClickListener(this);

		// 行驶证提示按钮
		findViewById(R.id.iv_xingshizheng).setOnClickListener(this);
		findViewById(R.id.iv_xingshizheng_cjh).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// The adapter and item listener are rebuilt on every tap. The visibility line just below
		// is always overridden by the flagCar toggle: the first tap shows the grid and sets
		// flagCar false, and a second tap hides it again.
		case R.id.rl_queryCarType:
			rl_fmGridView.setVisibility(View.VISIBLE);

			adapter_carType = new CarTypeAdapter(this, carType);

			gv_popCartype.setAdapter(adapter_carType);

			// 车型切换
			gv_popCartype.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					// 切换车牌类型
					et_queryTypeChange.setText(carType[position]);
					// carTypeCode is parallel to carType, so position 1 picks "大型车" and sends
					// plate type "01". Picking an item also closes the grid and resets flagCar, so
					// the next tap on the row opens it again.
					driverTypeCode = carTypeCode[position];
					flagCar = true;
					rl_fmGridView.setVisibility(View.GONE);

				}
			});

			if (flagCar) {
				rl_fmGridView.setVisibility(View.VISIBLE);
				flagCar = false;

			} else {
				rl_fmGridView.setVisibility(View.GONE);
				flagCar = true;
			}
			break;

		// MyUtil.initProvince fills the city grid. The grid is hidden only when this screen showed
		// it last (flag false) and the shared static MyUtil.flagS is also false. Otherwise it is
		// shown and flagS is cleared.
		case R.id.rl_city_select:

			// 选择城市,显示注册地
			MyUtil.initProvince(DriverPeccancyQuery.this,
					btn_queryCityNextPeccancy, gv_queryCityPeccancy, "start",
					rl_queryCity, tv_city, tvOne, iv_queryArea, ivOne,
					btn_queryCityNextPeccancy, rl_queryHint, "no", "");

			// 标记,控制是否显示表格
			if (!flag && !MyUtil.flagS) {

				// 隐藏
				rl_queryCity.setVisibility(View.GONE);
				flag = true;
			} else {

				rl_queryCity.setVisibility(View.VISIBLE);
				flag = false;
				MyUtil.flagS = false;

			}

			break;
		// Same steps as the rl_city_select case. Any change to the toggle logic has to be made in
		// both places.
		case R.id.tv_city:
			// 点击开始选择注册地
			// 选择城市,显示注册地
			MyUtil.initProvince(DriverPeccancyQuery.this,
					btn_queryCityNextPeccancy, gv_queryCityPeccancy, "start",
					rl_queryCity, tv_city, tvOne, iv_queryArea, ivOne,
					btn_queryCityNextPeccancy, rl_queryHint, "no", "");

			// 标记,控制是否显示表格
			if (!flag && !MyUtil.flagS) {
				// 隐藏
				rl_queryCity.setVisibility(View.GONE);
				flag = true;
			} else {
				rl_queryCity.setVisibility(View.VISIBLE);
				flag = false;
				MyUtil.flagS = false;

			}
			break;
		case R.id.iv_xingshizheng:
			// 打开行驶证提示弹窗
			openPopupWin();
			break;
		case R.id.iv_xingshizheng_cjh:
			// 打开行驶证提示弹窗
			openPopupWin();
			break;
		// The plate must be non-blank before anything else. Then the first flag combination that
		// matches picks tag 1, 2, 3 or 4. If no combination matches, the tap does nothing.
		case R.id.bt_submit:
			// 车牌是否能为空
			if (MyUtil.stringNotEmpty(et_driver_number.getText().toString().trim())) {
				// 根据城市要求检查发动机号,车架号,证书号

				if (cityEngine.equals("1") && cityClassa.equals("0")
						&& cityRegist.equals("0")) {

					// 能不能为空
					if (MyUtil.stringNotEmpty(et_fadongji.getText().toString()
							.trim())) {
						//开始查询
						submitData(1);
						
					}else {
						MyUtil.showToastString(DriverPeccancyQuery.this,
								"发动机号不能为空");
					}

				} else if (cityClassa.equals("1") && cityEngine.equals("0")
						&& cityRegist.equals("0")) {
					// 能不能为空
					if (MyUtil.stringNotEmpty(et_chejiahao.getText().toString()
							.trim())) {
						//开始查询
						submitData(2);
					}else {
						
						MyUtil.showToastString(DriverPeccancyQuery.this,
								"车架号不能为空");
					}

				} else if (cityRegist.equals("1") && cityEngine.equals("0")
						&& cityClassa.equals("0")) {
					// 能不能为空
					if (MyUtil.stringNotEmpty(et_zhengshu.getText().toString()
							.trim())) {
						
						//开始查询
						submitData(3);
						
					} else {
						MyUtil.showToastString(DriverPeccancyQuery.this,
								"证书号不能为空");
					}

				} else if (cityEngine.equals("1") && cityClassa.equals("1")
						&& cityRegist.equals("0")) {
					// 需要填写车架号,发动机号
					// 能不能为空
					if (MyUtil.stringNotEmpty(et_fadongji.getText().toString()
							.trim())) {
						
						if (MyUtil.stringNotEmpty(et_chejiahao.getText().toString()
								.trim())) {
							
							//开始查询
							submitData(4);
						}else {
							MyUtil.showToastString(DriverPeccancyQuery.this,
									"车架号不能为空");
						}
					} else {
						MyUtil.showToastString(DriverPeccancyQuery.this,
								"发动机号不能为空");
					}

				}

			} else {
				// 提示输入车牌号
				MyUtil.showToastString(DriverPeccancyQuery.this, "车牌号不能为空");
			}

			break;
		
			//帮助页面
		case R.id.iv_wlpAdd:
			// 头部按钮点击
			
			Intent intent=new Intent();
			// The extra tells WLPWebView which page to show, here the question/help page.
			intent.putExtra(ConfigUtil.KEY_WEBVIEW, ConfigUtil.WEBVIEW_TAG_QUESTION);
			intent.setClass(DriverPeccancyQuery.this, WLPWebView.class);
			
			startActivity(intent);
			break;
		}

	}

	// 打开弹窗，提示拍摄行驶证照片
	@SuppressLint("InflateParams")
	private void openPopupWin() {

		// 加载布局
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new popup is inflated on every call. The previous PopupWindow reference is overwritten
		// rather than reused.
		ViewGroup menuView = (ViewGroup) inflater.inflate(
				R.layout.xingshizheng_pop, null, true);

		// 设置popupwindow显示的页面
		popupWindow = new PopupWindow(menuView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		// 设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置动画
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// 在屏幕中间显示
		popupWindow.showAtLocation(this.<View>findViewById(R.id.iv_xingshizheng),
				Gravity.CENTER, 0, 0);

		// 关闭pop
		menuView.findViewById(R.id.iv_closePopupWin).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Only the popup is dismissed, and the activity stays open.
						popupWindow.dismiss();
					}
				});

		// Runs after the close listener is attached, so the window shown reflects its final
		// settings.
		popupWindow.update();
	}

	// 提交查询
	private void submitData(int tag) {

		// 网络连接
		NetConnection netConnection = new NetConnection();

		// A URL is assigned only for tags 1, 2 and 4.
		String url = null;

		// 车牌号
		driverNumber = et_driver_number.getText().toString().trim();
		// 选过查询城市时,取其所在市的地区编码
		if (MyUtil.stringNotEmpty(tv_city.getText().toString())) {
			// cityCode is looked up in the bundled assets database only when a city name is shown.
			// Otherwise it keeps its previous value, which at first is the default set in the
			// field.
			cityCode = DButil.findCityIdByPlace(new ReadAssets().openDatabase(this),
					tv_city.getText().toString());
		}

		String key="YOUR_JUHE_APP_KEY";
		// Query values are joined straight into the query string. For example, tag 1 with city
		// 110100, plate "京A12345", type "02" and engine "123" gives
		// PATH_JUHE?city=110100&dtype=json&hphm=京A12345&hpzl=02&engineno=123&key=….
		switch (tag) {
		case 1://发动机号
			url = ConfigUtil.PATH_JUHE + "?" + "city=" + cityCode
					+ "&dtype=json"+"&hphm="+driverNumber+"&hpzl="
					+ driverTypeCode +"&engineno="+et_fadongji.getText().toString().trim()+"&key="+key;

			break;
		case 2://车架号
			url = ConfigUtil.PATH_JUHE + "?" + "city=" + cityCode
					+ "&dtype=json"+"&hphm="+driverNumber+"&hpzl="
					+ driverTypeCode +"&classno="+et_chejiahao.getText().toString().trim()+"&key="+key;
			
			break;
		case 4://车架号和发动机号都要输入
			url = ConfigUtil.PATH_JUHE + "?" + "city=" + cityCode
					+ "&dtype=json"+"&hphm="+driverNumber+"&hpzl="
					+ driverTypeCode +"&engineno="+et_fadongji.getText().toString().trim()
					+"&classno="+et_chejiahao.getText().toString().trim()
					+"&key="+key;
			
			break;

		}
		
		// No parameters are added, because every value is already carried in the URL.
		RequestParams params = new RequestParams();

		// Shown before the request starts. seccess, failure and exception each dismiss it, except
		// when the code throws before reaching a dismiss.
		pd.show();
		// 网络连接,访问数据
		netConnection.connection(url, params, new CallBack() {

			@Override
			public void seccess(String data) {

				try {
					JSONObject jb = new JSONObject(data);
					
					// error_code 0 means success. The listed non-zero codes each map to a toast,
					// and any other code only closes the dialog without telling the user.
					switch (jb.getInt("error_code")) {
					//数据解析成功
					case 0:
						//提示框消失
						pd.dismiss();
						//得到数组
						JSONArray jsonArray;

						// If "result" or "lists" is missing, a JSONException is thrown and handled
						// by the catch below.
						jsonArray = jb.getJSONObject("result").getJSONArray(
								"lists");

						// 判断是不是有数据
						if (jsonArray == null || jsonArray.length() == 0) {

							MyUtil.showToastString(DriverPeccancyQuery.this,
									"恭喜！您目前没有违章记录");

						} else {

							list = new ArrayList<DriverPeccancy>();

							// 封装到集合中
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each field is copied only when its key is present, so missing
								// keys leave the DriverPeccancy defaults.
								DriverPeccancy dp = new DriverPeccancy();
								// 得到数组中的JSONObject对象
								JSONObject ja = (JSONObject) jsonArray.opt(i);

								// 判断是否有我想要的数据
								if (ja.has("date"))
									dp.setDate(ja.getString("date"));

								if (ja.has("area")) {
									dp.setArea(ja.getString("area"));
								}

								if (ja.has("act"))
									dp.setAct(ja.getString("act"));

								if (ja.has("code") )
									dp.setCode(ja.getString("code"));
								
								if (ja.has("fen"))
									dp.setFen(ja.getString("fen"));

								if (ja.has("money")) {

									dp.setMoney(ja.getString("money"));
								}

								if (ja.has("handled"))
									dp.setHandled(ja.getString("handled"));

								// 添加进集合
								list.add(dp);
							}

							// 启动违章列表页面
							Intent it = new Intent(DriverPeccancyQuery.this,
									DriverPeccancyList.class);
							// This uses the Serializable overload of putExtra, so every
							// DriverPeccancy element must be serializable for the intent to be
							// delivered.
							it.putExtra("list", list);

							startActivity(it);
						}
						break;

					case 203603:
						pd.dismiss();
						MyUtil.showToastString(DriverPeccancyQuery.this,
								"网络错误请重试");
						break;

					case 203605:
						pd.dismiss();
						MyUtil.showToastString(DriverPeccancyQuery.this,
								"该城市正在维护");
						break;

					case 203606:
						pd.dismiss();
						MyUtil.showToastString(DriverPeccancyQuery.this,
								"车辆信息错误");
						break;

					case 203607:
						pd.dismiss();
						MyUtil.showToastString(DriverPeccancyQuery.this,
								"交管局网络原因暂时无法查询");
						break;

					case 203608:
						pd.dismiss();
						MyUtil.showToastString(DriverPeccancyQuery.this,
								"您好,你所查询的城市正在维护或未开通查询");
						break;

					default:
						pd.dismiss();
						break;
							}
					} catch (JSONException e) {
						// The dialog is dismissed here too, because the parse can fail after
						// pd.show but before any case has run.
						pd.dismiss();
							//提示解析错误
						MyUtil.showToastString(DriverPeccancyQuery.this,"抱歉,数据解析错误");
						e.printStackTrace();
					}
			}

			@Override
			public void failure() {
				// Runs when the request itself fails, so no reply is parsed.
				pd.dismiss();
				//城市下载失败
				MyUtil.showToastString(DriverPeccancyQuery.this,
						"城市下载失败,网络不给力");

			}

			@Override
			public void exception() {
				// The reported code is always the fixed 300 and does not come from the response.
				pd.dismiss();
				MyUtil.showToastString(DriverPeccancyQuery.this,
						"数据下载错误,代码:"
								+300);

			}
		});
	}

	// 初始化标题栏
	private void initActionBar() {

		// 返回
		findViewById(R.id.iv_wlpBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back simply finishes the activity, and an in-flight request is not cancelled.
				finish();

			}
		});
		// The title bar views come from the included header in the content layout, so this must
		// run after setContentView.
		tv_title = (TextView) findViewById(R.id.tv_wlpTitle);

		tv_title.setText("违章查询");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause to be called in pairs. Each of these
		// two calls sits in its matching lifecycle method.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
