/*
 * Lets the user pick a start place and an end place, each in its own expandable grid panel, and
 * asks the server for the distance between them. Tapping a selector row passes that side's grid,
 * panel and next button to MyUtil.initProvince. It then opens or closes the panel using a local
 * flag paired with a static flag of the same name on MyUtil; opening one side closes the other and
 * hides the calculate button. The calculate button checks that neither selector still shows its
 * prompt text, then initWidgetData encrypts the request and posts it, filling the result area when
 * the reply code is "0".
 */
package com.syvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.syvovik.entity.MileageEntity;
import com.syvovik.util.KApplication;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.SharePreferenceUtil;
import com.syvovik.util.ConfigUtil;

import org.apache.http.Header;

/**
 * 里程计算页面
 * */
public class MileageCalculateActivity extends Activity implements
		View.OnClickListener
{
	private ImageView iv_wlpBack,iv_wlpAdd,iv_mileafeS,iv_mileafeE;
	private TextView tv_wlpTitle,tv_mileageDescribe,tv_mileageEnd,tv_mileageStart,
			tv_mileageSelectE,tv_mileageSelectS;
	private RelativeLayout rl_wlpTitle,rl_mileageSelectE,rl_mileageSelectS,rl_mileageStart,
		rl_mileageEnd,rl_lineHint;
	private GridView gv_mileageStart,gv_mileageEnd;
	private LinearLayout ll_mileageResult;
	private Button btn_mileageCalculate,btn_mileageNextStart,btn_mileageNextEnd;

	/**
	 * identity picks the colour scheme. type records which side was tapped last, "start" or "end",
	 * and is passed to initProvince. token and loginName come from the saved login and go into
	 * every distance request.
	 */
	private String identity,type=null,token,loginName;
	/**
	 * true means the matching panel is treated as closed, so the next tap on its row opens it;
	 * both start out closed.
	 */
	private boolean flagS=true,flagE=true;
	
	//百度地图
	GeoCoder mSearchStart = null;
	GeoCoder mSearchEnd = null;
	
	@Override	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mileage_calculate);

		identity = SharePreferenceUtil.getIdentity(this);
		
		initWidget();
		// Runs after initWidget because it recolours views that initWidget finds; identities other
		// than "driver" and "ownerGoods" keep the layout's default colours.
		if (identity.equals("driver"))
		{
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.title_bg));
			btn_mileageNextStart.setBackgroundResource(R.drawable.btn_press_bg);
			btn_mileageNextEnd.setBackgroundResource(R.drawable.btn_press_bg);
			btn_mileageCalculate.setBackgroundResource(R.drawable.btn_press_bg);
		} else if (identity.equals("ownerGoods"))
		{
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
			btn_mileageNextStart.setBackgroundResource(R.drawable.btn_press_bg_orange);
			btn_mileageNextEnd.setBackgroundResource(R.drawable.btn_press_bg_orange);
			btn_mileageCalculate.setBackgroundResource(R.drawable.btn_press_bg_orange);
		}
		
		//读取已保存的登录信息
		token=SharePreferenceUtil.getSharedUserInfo(this).getToken();
		loginName=SharePreferenceUtil.getSharedUserInfo(this).getLoginName();

		// 加入Activity管理，用于统一退出程序
		KApplication.getInstance().addActivity(this);
	}

	private void initWidget()
	{
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);
		ll_mileageResult=(LinearLayout)findViewById(R.id.ll_mileageResult);
		
		rl_mileageSelectE=(RelativeLayout)findViewById(R.id.rl_mileageSelectE);
		rl_mileageSelectS=(RelativeLayout)findViewById(R.id.rl_mileageSelectS);
		rl_mileageStart=(RelativeLayout)findViewById(R.id.rl_mileageStart);
		rl_mileageEnd=(RelativeLayout)findViewById(R.id.rl_mileageEnd);
		btn_mileageCalculate=(Button)findViewById(R.id.btn_mileageCalculate);
		btn_mileageNextStart=(Button)findViewById(R.id.btn_mileageNextStart);
		btn_mileageNextEnd=(Button)findViewById(R.id.btn_mileageNextEnd);
		tv_mileageSelectS=(TextView)findViewById(R.id.tv_mileageSelectS);
		tv_mileageSelectE=(TextView)findViewById(R.id.tv_mileageSelectE);
		tv_mileageStart=(TextView)findViewById(R.id.tv_mileageStart);
		tv_mileageEnd=(TextView)findViewById(R.id.tv_mileageEnd);
		tv_mileageDescribe=(TextView)findViewById(R.id.tv_mileageDescribe);
		iv_mileafeS=(ImageView)findViewById(R.id.iv_mileafeS);
		iv_mileafeE=(ImageView)findViewById(R.id.iv_mileafeE);
		gv_mileageStart=(GridView)findViewById(R.id.gv_mileageStart);
		gv_mileageEnd=(GridView)findViewById(R.id.gv_mileageEnd);

		// The shared title bar's add icon is hidden and its title set to this page's text.
		iv_wlpAdd.setVisibility(View.GONE);
		tv_wlpTitle.setText(R.string.my_count);

		iv_wlpBack.setOnClickListener(this);
		rl_mileageSelectS.setOnClickListener(this);
		rl_mileageSelectE.setOnClickListener(this);
		btn_mileageCalculate.setOnClickListener(this);
		btn_mileageNextStart.setOnClickListener(this);
		btn_mileageNextEnd.setOnClickListener(this);
	}

	/**
	 * Builds a MileageEntity from the credentials and the two selector texts, turns it into JSON,
	 * encrypts it with MyUtil.aes and posts it as the single form field "info" to
	 * ConfigUtil.ACTION_MILEAGE; the reply is handled asynchronously in the callbacks below.
	 */
	private void initWidgetData()
	{
		String aesMileage = null;
		String startCity=tv_mileageSelectS.getText().toString();
		String endCity=tv_mileageSelectE.getText().toString();
		MileageEntity mileage = new MileageEntity(token,loginName, startCity,endCity);
		String jsonMileage = MyUtil.createJsonString(mileage);
		try {
			// If encryption throws, only the stack trace is printed and aesMileage stays null.
			aesMileage = MyUtil.aes(jsonMileage);
		} catch (Exception e) {
			e.printStackTrace();
		}

		AsyncHttpClient clientMileage = new AsyncHttpClient();
		clientMileage.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		// HTTPS connections use the socket factory built by MyUtil for this context.
		clientMileage.setSSLSocketFactory(MyUtil.getSocketFactory(this));
		RequestParams paramsMeilage = new RequestParams();
		paramsMeilage.put("info", aesMileage);
		clientMileage.post(ConfigUtil.ACTION_MILEAGE, paramsMeilage,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The body is decoded with the platform default charset; an empty body
						// does nothing at all.
						String returnMileage = new String(responseBody);
						if (returnMileage!=null && ! "".equals(returnMileage)) {
							MileageEntity parseMileage = ParseUtil
									.parseMileage(returnMileage);
							if (parseMileage.getCode().equals("0")) {
								ll_mileageResult.setVisibility(View.VISIBLE);
								// Each result label shows only the last three characters of its
								// selector text: a label 6 characters long gives substring(3), its
								// characters at index 3 to 5.
								tv_mileageStart.setText(tv_mileageSelectS.getText().toString().substring(tv_mileageSelectS.getText().toString().length()-3));
								tv_mileageEnd.setText(tv_mileageSelectE.getText().toString().substring(tv_mileageSelectE.getText().toString().length()-3));
								// The server's distance is appended as sent after the prefix
								// meaning "about ... in total".
								tv_mileageDescribe.setText("全程约"+parseMileage.getDistance());
							} else if(parseMileage.getCode().equals("1") || parseMileage.getCode().equals("8") || 
									parseMileage.getCode().equals("9")){
								// Codes "1", "8" and "9" open the login screen, show the server's
								// message and close this screen.
								startActivity(new Intent(MileageCalculateActivity.this, LoginActivity.class));
								MyUtil.showToastString(MileageCalculateActivity.this,parseMileage.getErrorCode());
								finish();
							}
							else{
								// Any other code only shows the server's message and leaves the
								// screen as it is.
								MyUtil.showToastString(MileageCalculateActivity.this,parseMileage.getErrorCode());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable arg3) {
						// HTTP or network failure shows MyUtil's generic failure toast.
						MyUtil.showToastIntentFail(MileageCalculateActivity.this);
					}
				});
	}

	public void onClick(View view)
	{
		// Taps that MyUtil.isFastClick reports as too quick are ignored entirely.
		if (!MyUtil.isFastClick())
		{
			switch (view.getId())
			{
			case R.id.iv_wlpBack:
				finish();
				break;
			case R.id.rl_mileageSelectS:
				// type is set before the initProvince call so that it receives the side that was
				// tapped.
				type="start";
				MyUtil.initProvince(this, btn_mileageNextStart, gv_mileageStart, type,rl_mileageStart,
					tv_mileageSelectS,tv_mileageSelectE,iv_mileafeS,iv_mileafeE,
					btn_mileageCalculate,rl_lineHint,"no","");
				// The panel closes only when both the local and MyUtil flags are false; otherwise
				// it opens. Example: first tap with flagS true opens it and sets both flags false;
				// a second tap then closes it and sets flagS back to true.
				if (!flagS && !MyUtil.flagS)
				{
					tv_mileageSelectS.setTextColor(getResources().getColor(R.color.line_gray_text));
					iv_mileafeS.setBackgroundResource(R.drawable.right_next);
					
					rl_mileageStart.setVisibility(View.GONE);
					rl_mileageEnd.setVisibility(View.GONE);
					
					// The calculate button is shown again only once no panel is open.
					btn_mileageCalculate.setVisibility(View.VISIBLE);
					flagS = true;
				} else
				{
					tv_mileageSelectS.setTextColor(getResources().getColor(R.color.black_text));
					iv_mileafeS.setBackgroundResource(R.drawable.down);
					tv_mileageSelectE.setTextColor(getResources().getColor(R.color.line_gray_text));
					iv_mileafeE.setBackgroundResource(R.drawable.right_next);
					
					rl_mileageStart.setVisibility(View.VISIBLE);
					rl_mileageEnd.setVisibility(View.GONE);
					
					btn_mileageCalculate.setVisibility(View.GONE);
					flagS = false;
					MyUtil.flagS=false;
					// Resetting flagE means the end panel, now hidden, opens on its next tap
					// instead of trying to close.
					flagE=true;
				}
			
				break;
			case R.id.rl_mileageSelectE:
				type="end";
				MyUtil.initProvince(this, btn_mileageNextEnd, gv_mileageEnd, type,rl_mileageEnd,
						tv_mileageSelectS,tv_mileageSelectE,iv_mileafeS,iv_mileafeE,
						btn_mileageCalculate,rl_lineHint,"no","");
				// Mirror of the start case for the end panel, with the same two-flag rule.
				if (!flagE && !MyUtil.flagE)
				{
					tv_mileageSelectE.setTextColor(getResources().getColor(R.color.line_gray_text));
					iv_mileafeE.setBackgroundResource(R.drawable.right_next);
					
					rl_mileageEnd.setVisibility(View.GONE);
					rl_mileageStart.setVisibility(View.GONE);
					
					btn_mileageCalculate.setVisibility(View.VISIBLE);
					flagE = true;
				} else
				{
					tv_mileageSelectE.setTextColor(getResources().getColor(R.color.black_text));
					iv_mileafeE.setBackgroundResource(R.drawable.down);
					tv_mileageSelectS.setTextColor(getResources().getColor(R.color.line_gray_text));
					iv_mileafeS.setBackgroundResource(R.drawable.right_next);
					
					rl_mileageEnd.setVisibility(View.VISIBLE);
					rl_mileageStart.setVisibility(View.GONE);
					
					btn_mileageCalculate.setVisibility(View.GONE);
					flagE = false;
					MyUtil.flagE=false;
					// Resetting flagS lets the now hidden start panel open on its next tap.
					flagS=true;
				}	
				break;
				case R.id.btn_mileageCalculate:
					// A selector whose text still equals its prompt counts as not chosen; start is
					// checked before end, so only one toast appears.
					if(tv_mileageSelectS.getText().toString().equals("请选择出发地")){
						MyUtil.showToastString(this, "请选择出发地");
					}else if(tv_mileageSelectE.getText().toString().equals("请选择目的地")){
						MyUtil.showToastString(this, "请选择目的地");
					}else {
						initWidgetData();
					}
					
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
