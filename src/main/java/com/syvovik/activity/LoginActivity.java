/*
 * Logs a user in with a phone number and a four-digit verification code. The code button and the
 * voice-code hint each check the phone number and post an encrypted request through getTestCode.
 * When that request succeeds, the SMS path starts the button countdown and shows the voice hint 44
 * seconds later, while the voice path reports that a voice code was sent. The login button checks
 * both fields with textLogin and posts through sendLogin, which on code "0" stores the returned
 * user data and opens IdentityChangeActivity. Every click first passes MyUtil.isFastClick, and
 * every request sends its encrypted payload as the form field info.
 */
package com.syvovik.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.syvovik.entity.LoginEntity;
import com.syvovik.util.ConfigUtil;
import com.syvovik.util.KApplication;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.ProgressShow;
import com.syvovik.util.SharePreferenceUtil;
import com.syvovik.util.TimeCountDownUtil;

import org.apache.http.Header;

public class LoginActivity extends BaseActivity implements OnClickListener{
	private ImageView iv_wlpBack;
	private TextView tv_wlpTitle;
	private ImageView iv_wlpAdd;
	private ImageView iv_loginClear;
	private CheckBox cb_loginDeal;
	private EditText et_loginPhone,et_loginTestCode;
	private Button btn_loginTestCode;
	private Button btn_login;
	private TextView tv_loginDetail;
	private TextView tv_loginCodeHint;
	private RelativeLayout rl_loginHint;
	
	/**
	 * Read only in initWidget, where true ticks the agreement box.
	 */
	private boolean flag = true;
	private String phoneStr,testCodeStr,typeVip;
	/**
	 * Request entities and parsed replies; parseTestCode and parseLogin hold the last answer from
	 * the server.
	 */
	private LoginEntity loginEntity,loginTestCode,loginTestCodeVoice,parseLogin,parseTestCode;
	/**
	 * Device id sent with each code and login request; set to "" when the device returns none.
	 */
	private String imei;
	/**
	 * Progress dialog shared by the code and login flows; each click that sends a request replaces
	 * it.
	 */
	private ProgressDialog pd_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		
		initWidget();
		
		btn_login.setBackgroundResource(R.drawable.btn_press_bg);
		//添加Activity进行统一管理
		KApplication.getInstance().addActivity(this);
	}
	
	private void initWidget() {
		//关闭SNI扩展
		System.setProperty("jsse.enableSNIExtension", "false");
		
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		btn_loginTestCode = (Button) findViewById(R.id.btn_loginTestCode);
		btn_login = (Button) findViewById(R.id.btn_login);
		et_loginPhone = (EditText) findViewById(R.id.et_loginPhone);
		et_loginTestCode = (EditText) findViewById(R.id.et_loginTestCode);
		iv_loginClear = (ImageView) findViewById(R.id.iv_loginClear);
		tv_loginDetail = (TextView) findViewById(R.id.tv_loginDetail);
		cb_loginDeal = (CheckBox) findViewById(R.id.cb_loginDeal);
		tv_loginCodeHint = (TextView) findViewById(R.id.tv_loginCodeHint);
		rl_loginHint = (RelativeLayout) findViewById(R.id.rl_loginHint);
		
		btn_loginTestCode.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_loginDetail.setOnClickListener(this);
		iv_loginClear.setOnClickListener(this);
		tv_loginCodeHint.setOnClickListener(this);
		
		iv_wlpBack.setVisibility(View.GONE);
		iv_wlpAdd.setVisibility(View.GONE);
		tv_wlpTitle.setText(R.string.login_btn);
		
		// flag starts true and no shown code writes it before this point, so the agreement box
		// always starts ticked.
		if (flag) {
			cb_loginDeal.setChecked(true);
		}
		
		// getDeviceId can return null, and the check below replaces that with an empty string so
		// the entities never carry null.
		imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		if(imei == null || "".equals(imei)){
			imei = "";
		}
		
	}
	
	/**
	 * Sends either kind of code request. jsonString arrives already encrypted, and type ("msg" or
	 * "voice") picks what happens on success. Unlike the login request, it sets
	 * ConfigUtil.timeOutTestCode as its timeout.
	 */
	private void getTestCode(String jsonString,String urlForget,final String type) {
		AsyncHttpClient as = new AsyncHttpClient();
		as.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		//设置https
		as.setSSLSocketFactory(MyUtil.getSocketFactory(LoginActivity.this));
		as.setTimeout(ConfigUtil.timeOutTestCode);
		RequestParams paramsTestCode = new RequestParams();
		paramsTestCode.put("info", jsonString);
		as.post(urlForget, paramsTestCode, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				MyUtil.showToastIntentFail(LoginActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String responseTestCode = new String(responseBody);
				if (responseTestCode == null || "".equals(responseTestCode)) {
					return;
				} else {
					parseTestCode = ParseUtil.parseLogin(responseTestCode);
					if (parseTestCode.getCode().equals("0")) {
						pd_login.dismiss();
						if (type.equals("msg")) {
							//44秒后显示语音验证码提示
							final Handler handler = new Handler();
							Runnable runnable = new Runnable() {

								@Override
								public void run() {
									tv_loginCodeHint.setVisibility(View.VISIBLE);
								}
							};
							// 44000 ms after a successful SMS request, the voice-code hint becomes
							// visible and offers another way to get the code.
							handler.postDelayed(runnable, 44000);
							
							initCountDown();
							
						} else {
							// Once a voice code has been sent, the hint is hidden again.
							tv_loginCodeHint.setVisibility(View.GONE);
							MyUtil.showToastString(LoginActivity.this, "语音验证码发送成功");
						}
					} else {
						MyUtil.showToastString(LoginActivity.this, parseTestCode.getErrorCode());
					}
				}
			}
			
		});
	}
	
	private void initCountDown() {
		// Started only after a successful SMS request, never on the voice path. The code button is
		// handed to the helper together with 89999 and 1000.
		TimeCountDownUtil timeCountDown = new TimeCountDownUtil(89999, 1000, btn_loginTestCode);
		timeCountDown.start();
	}
	
	//根据登录信息，和用户建立发送请求，并进行数据解析，跳转界面处理
	private void sendLogin(String jsonLogin) {
		AsyncHttpClient clientLogin = new AsyncHttpClient();
		clientLogin.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		//设置https
		clientLogin.setSSLSocketFactory(MyUtil.getSocketFactory(LoginActivity.this));
		RequestParams paramsLogin = new RequestParams();
		paramsLogin.put("info", jsonLogin);
		clientLogin.post(ConfigUtil.ACTION_LOGIN, paramsLogin, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable arg3) {
				pd_login.dismiss();
				MyUtil.showToastIntentFail(LoginActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				pd_login.dismiss();
				String returnLogin = new String(responseBody);
				//再次判断返回的值是否为空
				if (returnLogin == null || "".equals(returnLogin)) {
					return;
				} else {
					parseLogin = ParseUtil.parseLogin(returnLogin);
					// On success, loginName is the phone number typed in the field, not a server
					// value. It is stored with the reply's user id, token, role and location
					// refresh interval.
					if (parseLogin.getCode().equals("0")) {
						//登录成功
						String userId = parseLogin.getUserId();
						String token = parseLogin.getToken();
						String loginName = et_loginPhone.getText().toString();
						String roleId = parseLogin.getRoleId();
						long refreshTime = parseLogin.getRefreshLocationInterval();
						//保存用户的数据，以便下次使用
						SharePreferenceUtil.saveUserInfo(LoginActivity.this,
								userId, token,loginName, roleId,refreshTime);
						// Finishing after starting the next screen keeps login off the back stack.
						startActivity(new Intent(LoginActivity.this,IdentityChangeActivity.class));
						finish();
					} else {
						MyUtil.showToastString(LoginActivity.this, parseLogin.getErrorCode());
					}
				}
			}
			
		});
	}
	
	/**
	 * Checks lengths only, in order. A 10-character phone shows the phone message and returns
	 * false without looking at the code. An 11-character phone with a 3-character code shows the
	 * code message. Only 11 and 4 together return true.
	 */
	private boolean textLogin(String loginPhone,String loginTestCode) {
		if (loginPhone.length() != 11) {
			MyUtil.showToastString(this, "请输入11位手机号");
		} else if (loginTestCode.length() != 4) {
			MyUtil.showToastString(this, "请输入4位验证码");
		} else {
			return true;
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		//防按钮快速点击
		if (MyUtil.isFastClick()) {
			return;
		}
		Intent login;
		switch (v.getId()) {
		//清屏
		case R.id.iv_loginClear:
			et_loginPhone.setText("");
			break;
		//获取短信
		case R.id.btn_loginTestCode:
			//判断当前网络状态
			if (getCurrentNetworkType().equals("无")) {
				MyUtil.showToastString(this, "请检查网络并连接");
				return;
			}
			
			phoneStr = et_loginPhone.getText().toString();
			//进行输入验证工作
			if (phoneStr == null || "".equals(phoneStr)) {
				MyUtil.showToastString(this, "手机号不能为空");
				return;
			} else if (phoneStr.length() != 11) {
				MyUtil.showToastString(this, "请输入11位手机号");
				return;
			} else {
				
				//向后台发送短信验证请求
				loginTestCode = new LoginEntity(phoneStr, "", "", imei, "0", "");
				String jsonTestCode = MyUtil.createJsonString(loginTestCode);
				try {
					pd_login = ProgressShow.progress(this, "正在连接验证码后台...");
					getTestCode(MyUtil.aes(jsonTestCode), ConfigUtil.ACTION_TESTCODE,
							"msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		//语音验证, 判断是否收到短信，没有收到短信则进行语音验证
		case R.id.tv_loginCodeHint:
			// The voice path repeats the phone checks but skips the network check that the SMS
			// path makes.
			phoneStr = et_loginPhone.getText().toString();
			if (phoneStr == null || "".equals(phoneStr)) {
				MyUtil.showToastString(this, "手机号不能为空");
				return;
			} else if (phoneStr.length() != 11) {
				MyUtil.showToastString(this, "请输入11位手机号");
				return;
			} else {
				
				//向后台发送语音验证请求
				loginTestCodeVoice = new LoginEntity(phoneStr, "", "", imei, "1", "");
				String jsonTestCodeVoice = MyUtil.createJsonString(loginTestCodeVoice);
				try {
					pd_login = ProgressShow.progress(this, "正在连接验证码后台...");
					getTestCode(MyUtil.aes(jsonTestCodeVoice), ConfigUtil.ACTION_TESTCODE,
							"voice");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		break;
		//免责声明
		case R.id.tv_loginDetail:
			login = new Intent();
			login.setClass(this, WLPWebView.class);
			// The web view screen chooses its page from the ConfigUtil tag passed under
			// KEY_WEBVIEW.
			login.putExtra(ConfigUtil.KEY_WEBVIEW, ConfigUtil.WEBVIEW_TAG_MIANZE);
			startActivity(login);
			break;
		case R.id.btn_login:
			//获取输入的数据
			testCodeStr = et_loginTestCode.getText().toString();
			phoneStr = et_loginPhone.getText().toString();
			// textLogin shows its own toast when a check fails, so a false result needs no further
			// handling here.
			boolean ifTextLogin = textLogin(phoneStr, testCodeStr);
			if (ifTextLogin) {
				//登录数据的实体类
				loginEntity = new LoginEntity(phoneStr, testCodeStr, "1", imei, "", "");
				//进度对话框
				pd_login = ProgressShow.progress(this, "正在登陆...");
				// Shown before the payload is encrypted and posted; both sendLogin callbacks
				// dismiss it, on failure and on success.
				pd_login.show();
				
				String jsonLogin = MyUtil.createJsonString(loginEntity);
				try {
					sendLogin(MyUtil.aes(jsonLogin));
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
		// The Umeng analytics session call is paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
