/*
 * Shows a traffic-violation lookup form whose header and buttons are tinted by the stored user
 * identity. The user picks a region, plate number, plate type and engine number. The lookup button
 * validates the two text fields and then calls submitData. submitData maps the region and plate
 * type to codes, sends one GET-style URL through NetConnection, and either shows a toast or opens
 * DriverPeccancyList with the parsed records. Two boolean fields, together with MyUtil.flagS,
 * remember whether the region panel and the plate-type grid are open, so successive taps toggle
 * them.
 */
package com.syvovik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.syvovik.activity.R;
import com.syvovik.adapter.CarTypeAdapter;
import com.syvovik.db.ReadAssets;
import com.syvovik.entity.DriverPeccancy;
import com.syvovik.util.ConfigUtil;
import com.syvovik.util.DButil;
import com.syvovik.util.KApplication;
import com.syvovik.util.MyUtil;
import com.syvovik.util.NetConnection;
import com.syvovik.util.SharePreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegulationsQueryActivity extends Activity implements OnClickListener{
	private ImageView iv_wlpBack,iv_wlpAdd,iv_queryQuestion,iv_queryArea;
	private TextView tv_wlpTitle,tv_queryAreaChange,tvOne;
	private RelativeLayout rl_wlpTitle,rl_queryArea,rl_queryCarNumber,rl_queryCarType,rl_queryCity,rl_queryHint,rl_fmGridView;
	private GridView gv_queryCity,gv_popCartype;
	private EditText et_queryTypeChange,et_queryCarNumberChange,et_queryEngineChange;
	/**
	 * flag tracks the region panel and flagCar the plate-type grid; true means the next tap opens
	 * the panel or grid.
	 */
	private boolean flag=true,flagCar=true;
	private Button btn_queryCityNext,btn_querySelect;
	private PopupWindow popupWindow;
	private String identity,driverNumber;
	private CarTypeAdapter adapter_carType;
	/**
	 * carType and carTypeCode are parallel arrays: the name at index i is shown to the user and
	 * the code at the same index is sent, so both must keep the same length and order.
	 */
	private String[] carType = new String[] { "小型车", "大型车", "低速车", "挂车","外籍汽车" };
	private String[] carTypeCode = new String[] { "02", "01", "13", "15", "06" };// 号牌种类代码,与carType一一对应
	/**
	 * Filled only after a successful lookup that returns at least one record; it is replaced by a
	 * new list on each such lookup.
	 */
	private ArrayList<DriverPeccancy> list=null;
	private ImageView ivOne;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regulations_query);
		// The identity is read before the view setup so the tint branch below can use the widgets
		// initWidget finds.
		identity=SharePreferenceUtil.getIdentity(this);
		initWidget();
		// Only "driver" and "ownerGoods" change the colours; any other identity keeps the layout's
		// defaults.
		if(identity.equals("driver")){
			rl_wlpTitle.setBackgroundColor(getResources().getColor(R.color.title_bg));
			btn_queryCityNext.setBackgroundResource(R.drawable.btn_press_bg);
			btn_querySelect.setBackgroundResource(R.drawable.btn_press_bg);
		}else if(identity.equals("ownerGoods")){
			rl_wlpTitle.setBackgroundColor(getResources().getColor(R.color.car_user_orange));
			btn_queryCityNext.setBackgroundResource(R.drawable.btn_press_bg_orange);
			btn_querySelect.setBackgroundResource(R.drawable.btn_press_bg_orange);
		}
		// Registers this activity with the shared KApplication instance.
		KApplication.getInstance().addActivity(this);
	}

	/**
	 * Every view this class touches later is looked up here, so onCreate must call this before any
	 * click can arrive; only seven views get this activity as their click listener.
	 */
	private void initWidget(){
		iv_wlpBack=(ImageView) findViewById(R.id.iv_wlpBack);
		tv_wlpTitle=(TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd=(ImageView) findViewById(R.id.iv_wlpAdd);
		rl_wlpTitle=(RelativeLayout) findViewById(R.id.rl_wlpTitle);
		btn_querySelect=(Button) findViewById(R.id.btn_querySelect);
		rl_queryArea=(RelativeLayout) findViewById(R.id.rl_queryArea);
		rl_queryCarNumber=(RelativeLayout) findViewById(R.id.rl_queryCarNumber);
		rl_queryCarType=(RelativeLayout) findViewById(R.id.rl_queryCarType);
		et_queryCarNumberChange=(EditText) findViewById(R.id.et_queryCarNumberChange);
		et_queryEngineChange=(EditText) findViewById(R.id.et_queryEngineChange);
		tv_queryAreaChange=(TextView) findViewById(R.id.tv_queryAreaChange);
		et_queryTypeChange=(EditText) findViewById(R.id.et_queryTypeChange);
		iv_queryQuestion=(ImageView) findViewById(R.id.iv_queryQuestion);
		rl_queryCity=(RelativeLayout) findViewById(R.id.rl_queryCity);
		gv_queryCity=(GridView) findViewById(R.id.gv_queryCity);
		btn_queryCityNext=(Button) findViewById(R.id.btn_queryCityNext);
		rl_queryHint=(RelativeLayout) findViewById(R.id.rl_queryHint);
		iv_queryArea=(ImageView) findViewById(R.id.iv_queryArea);
		gv_popCartype=(GridView) findViewById(R.id.gv_popCartype);
		rl_fmGridView=(RelativeLayout) findViewById(R.id.rl_fmGridView);
		iv_wlpAdd.setBackgroundResource(R.drawable.query_title);
		tv_wlpTitle.setText(R.string.my_find);
		iv_wlpAdd.setOnClickListener(this);	
		iv_wlpBack.setOnClickListener(this);
		btn_querySelect.setOnClickListener(this);
		rl_queryArea.setOnClickListener(this);
		rl_queryCarNumber.setOnClickListener(this);
		rl_queryCarType.setOnClickListener(this);
		iv_queryQuestion.setOnClickListener(this);
	}
	@SuppressLint("InflateParams")
	private void openPopupWin(){
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.xingshizheng_pop, null, true);
		
		// The popup fills the screen and is focusable, so it takes input until it is dismissed by
		// the close icon.
		popupWindow =new PopupWindow(menuView,
								 android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT,true);
		// A non-null background is what lets a focusable PopupWindow be dismissed by an outside
		// touch or the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// The anchor view only supplies the window token; Gravity.CENTER with zero offsets centres
		// the popup on screen.
		popupWindow.showAtLocation(this.<View>findViewById(R.id.iv_queryQuestion),Gravity.CENTER, 0, 0);
		menuView.findViewById(R.id.iv_closePopupWin).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
				}
			});
		popupWindow.update();
	
	}
	@Override
	public void onClick(View view) {
		// A tap is handled only when MyUtil.isFastClick() returns false, so rapid repeats are
		// dropped before the switch.
		if(!MyUtil.isFastClick()) {
		switch(view.getId()){
			case R.id.iv_wlpBack:
				finish();
				break;
			case R.id.rl_queryArea:
				MyUtil.initProvince(this, btn_queryCityNext, gv_queryCity, "start", rl_queryCity,
						tv_queryAreaChange,tvOne,iv_queryArea,ivOne, btn_queryCityNext,
						 rl_queryHint,"no","");
				// The panel opens when the local flag says it is closed or when MyUtil.flagS has
				// been set by shared code. Opening clears both flags, and a later tap with both
				// false hides the panel.
				if(flag||MyUtil.flagS){
					rl_queryCity.setVisibility(View.VISIBLE);
					flag=false;
					MyUtil.flagS=false;
				}else{
					rl_queryCity.setVisibility(View.GONE);
					flag=true;
				}
				break;
			case R.id.rl_queryCarNumber:
				MyUtil.showDialogCarNumber(this, et_queryCarNumberChange);
				break;
			case R.id.iv_wlpAdd:
				Intent it=new Intent(this,WLPWebView.class);
				it.putExtra(ConfigUtil.KEY_WEBVIEW, ConfigUtil.WEBVIEW_TAG_QUESTION);
				startActivity(it);
				break;
			case R.id.iv_queryQuestion:
				openPopupWin();
				break;
			case R.id.rl_queryCarType:
				// The grid is shown and the adapter and listener are rebuilt on every tap, and
				// then the flagCar toggle decides the final visibility. The first tap leaves it
				// visible, and the next tap hides it.
				rl_fmGridView.setVisibility(View.VISIBLE);
				adapter_carType = new CarTypeAdapter(this, carType);
				gv_popCartype.setAdapter(adapter_carType);
				gv_popCartype.setOnItemClickListener(new OnItemClickListener() {
    				@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {
						et_queryTypeChange.setText(carType[position]);
						// Picking a type closes the grid and resets flagCar, so the next tap on
						// the row opens it again instead of toggling it shut.
						flagCar=true;
						rl_fmGridView.setVisibility(View.GONE);
					}
				});
				if(flagCar){
					rl_fmGridView.setVisibility(View.VISIBLE);
					flagCar=false;
				}else{
					rl_fmGridView.setVisibility(View.GONE);
					flagCar=true;
				}
				break;
			case R.id.btn_querySelect:
				// driverNumber is captured here and later read by submitData when it builds the
				// URL.
				driverNumber=et_queryCarNumberChange.getText().toString().trim();
				// The plate is checked before the engine number, so only the first missing field
				// is reported.
				if(!MyUtil.stringNotEmpty(et_queryCarNumberChange.getText().toString().trim())){
					MyUtil.showToastString(this, "车牌号不能为空");
				} else {
					if(!MyUtil.stringNotEmpty(et_queryEngineChange.getText().toString().trim())){
						MyUtil.showToastString(this, "发动机号不能为空");
					}else{
						submitData(1);
					}
				}
				break;
			}
		}
	}
	/**
	 * The tag argument is not read. The city code comes from the bundled asset database by
	 * matching the displayed region text.
	 */
	private void submitData(int tag) {
		NetConnection netConnection=new NetConnection();
		String key="YOUR_API_KEY";
		ReadAssets readAssets=new ReadAssets();
		SQLiteDatabase db=readAssets.openDatabase(this);
		String cityCode=DButil.findCityIdByPlace(db,tv_queryAreaChange.getText().toString());
		// look up the plate type code whose display name matches the chosen type
		String driverTypeCode = null;
		// The loop does not stop at a match; since carType has no duplicates, at most one index
		// can match. For example, "大型车" at index 1 gives "01".
		for (int i = 0; i < carType.length; i++) {
			// If none match, driverTypeCode stays null and the text "null" goes into the hpzl
			// parameter.
			if(et_queryTypeChange.getText().toString().equals(carType[i])) {
				driverTypeCode = carTypeCode[i];
			}
		}
		// All values are joined into the query string exactly as entered, for example
		// city=X&dtype=json&hphm=P&hpzl=02&engineno=E&key=K.
		String url=ConfigUtil.PATH_JUHE + "?"+"city="+cityCode+"&dtype=json&"+"hphm="+driverNumber+"&hpzl="+driverTypeCode+"&engineno="+et_queryEngineChange.getText().toString().trim()+"&"+"key="+key;
		RequestParams params=new RequestParams();
		// Exactly one of the three callbacks reports the outcome; each non-success path only shows
		// a toast.
		netConnection.connection(url,params,new NetConnection.CallBack() {
			
			@Override
			public void seccess(String data) {
				try {
					JSONObject jb=new JSONObject(data);
					// A missing error_code, result or lists key throws JSONException, which ends
					// in the parse-error toast below.
					int error_code=jb.getInt("error_code");
					switch(error_code){
					case 0 :
						JSONObject json=jb.getJSONObject("result");
						JSONArray jsonArray=json.getJSONArray("lists");
						// An empty lists array means the lookup succeeded with no violations, so
						// only a congratulatory toast appears and no new screen opens.
						if(jsonArray==null||jsonArray.length()==0){
							MyUtil.showToastString(RegulationsQueryActivity.this, "恭喜！您目前没有违章记录");
						}else{
							list=new ArrayList<DriverPeccancy>();
							for (int i = 0; i < jsonArray.length(); i++) {
								DriverPeccancy dp=new DriverPeccancy();
								JSONObject ja= (JSONObject) jsonArray.opt(i);
								// Each field is copied only when its key is present, so absent
								// keys leave the DriverPeccancy setter uncalled.
								if(ja.has("date")){
									 dp.setDate(ja.getString("date"));
								}
								if(ja.has("area")){
									dp.setArea(ja.getString("area"));
								}
								if(ja.has("act")){
									dp.setAct(ja.getString("act"));
								}
								if(ja.has("code")){
									dp.setCode(ja.getString("code"));
								}
								if(ja.has("fen")){
									dp.setFen(ja.getString("fen"));
								}
								if(ja.has("money")){
									dp.setMoney(ja.getString("money"));
								}
								if(ja.has("handled")){
									dp.setHandled(ja.getString("handled"));
								}
								list.add(dp);
							}
							Intent it=new Intent(RegulationsQueryActivity.this, DriverPeccancyList.class);
							// The whole list travels as one intent extra under the key "list", and
							// DriverPeccancyList reads it under that key.
							it.putExtra("list", list);
							RegulationsQueryActivity.this.startActivity(it);
						}
						break;
					// Each listed non-zero code gets its own message; any other code matches no
					// case and shows nothing.
					case 203605:
						MyUtil.showToastString(RegulationsQueryActivity.this, "该城市正在维护");
						break;
					case 203606:
						MyUtil.showToastString(RegulationsQueryActivity.this, "车辆信息错误");
						break;
					case 203607:
						MyUtil.showToastString(RegulationsQueryActivity.this, "交管局网络原因暂时无法查询");
						break;
					case 203603:
						MyUtil.showToastString(RegulationsQueryActivity.this, "网络错误请重试");
						break;
					case 203608:
						MyUtil.showToastString(RegulationsQueryActivity.this, "您好,你所查询的城市正在维护或未开通查询");
						break;
					
					}//switch
				} catch (JSONException e) {
					MyUtil.showToastString(RegulationsQueryActivity.this, "抱歉,数据解析错误");
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void failure() {
				MyUtil.showToastString(RegulationsQueryActivity.this, "城市下载失败,网络不给力");
			}
			
			@Override
			public void exception() {
				MyUtil.showToastString(RegulationsQueryActivity.this, "数据下载错误,代码:300");
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This call is paired with the one in onPause, so each resume is matched by a pause for
		// the analytics agent.
		MobclickAgent.onResume(this); 
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
}
