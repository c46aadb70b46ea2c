/*
 * Lets a VIP user recover the account password using the phone number kept in stored user info.
 * initWidget loads the token, login name and user id from SharePreferenceUtil and shows the number
 * read-only. onClick routes each tap: code requests build a LoginEntity, turn it into JSON, pass
 * it through MyUtil.aes and post it as the "info" form field via getTestCode. The "next" button
 * checks the number and code lengths, then sendLogin posts them. A reply code of "0" opens
 * SetPwdActivity. pd_login is shared: onClick assigns it and the response handlers dismiss it.
 */
package com.syvovik.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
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

/**
 * 找回VIP帐号密码界面
 */
public class ForgetVipPwdActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_wlpBack;
    private ImageView iv_wlpAdd;
    private ImageView iv_loginTestCode;
    private ImageView iv_loginClear;
    private TextView tv_wlpTitle;
    private EditText et_loginPhone;
    private EditText et_loginTestCode;
    private Button btn_loginTestCode;
    private Button btn_login;
    private RelativeLayout rl_loginHint;
    private TextView tv_loginCodeHint;
    private TextView tv_loginDetail;
    private CheckBox cb_loginDeal;
    private ImageView iv_loginPhone;
    /**
     * Starts true and is never changed here, so the agreement checkbox is always checked on entry.
     */
    private boolean flag = true;
    private LoginEntity loginTestCode;
    private String phoneStr;
    private String testCodeStr;
    private String typeVip;
    private LoginEntity loginEntity;
    /**
     * Holds the most recently created progress dialog; each request in onClick replaces it before
     * posting, and the async callbacks dismiss whichever one is current at that time.
     */
    private ProgressDialog pd_login;
    private String imei;
    private LoginEntity parseTestCode;
    private String userId;
    private String tokenStr;
    private LoginEntity loginTestCodeVoice;
    private LoginEntity parseLogin;

    /**
     * The screen reuses the activity_login layout; initWidget then hides and relabels its
     * login-only parts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        initWidget();
        btn_login.setBackgroundResource(R.drawable.btn_press_bg);
        // Registers this activity with the KApplication instance alongside other activities.
        KApplication.getInstance().addActivity(this);
    }

    /**
     * Must run after setContentView, since every findViewById here relies on the activity_login
     * layout already being set.
     */
    private void initWidget() {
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
        iv_loginPhone = (ImageView) findViewById(R.id.iv_loginPhone);
        iv_loginTestCode = (ImageView) findViewById(R.id.iv_loginTestCode);
        //设置点击事件
        btn_loginTestCode.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_loginDetail.setOnClickListener(this);
        iv_loginClear.setOnClickListener(this);
        tv_loginCodeHint.setOnClickListener(this);
        iv_wlpBack.setOnClickListener(this);
        //设置初始显示
        et_loginPhone.setEnabled(false);
        btn_login.setText("下一步");
        rl_loginHint.setVisibility(View.GONE);
        iv_loginPhone.setVisibility(View.GONE);
        iv_loginTestCode.setVisibility(View.GONE);
        iv_wlpAdd.setVisibility(View.GONE);
        iv_loginClear.setVisibility(View.GONE);
        tv_wlpTitle.setText("找回密码");
        // flag is true at this point, so the box is checked every time.
        if (flag) {
            cb_loginDeal.setChecked(true);
        }
        //获得deviceId
        imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        // A null device id becomes an empty string, so imei is never null afterwards.
        if (imei == null || "".equals(imei)) {
            imei = "";
        }
        //获取应用token
        tokenStr = SharePreferenceUtil.getSharedUserInfo(this).getToken();
        //获取用户名
        phoneStr = SharePreferenceUtil.getSharedUserInfo(this).getLoginName();
        // userId and tokenStr are read once here and sent with the final step in onClick; a later
        // change to stored info is not picked up until the activity is recreated.
        userId = SharePreferenceUtil.getSharedUserInfo(this).getUserId();
        //设置显示电话号码
        String phone = "<font color='#333333'>" + phoneStr + "</font>   (账户绑定号码)";
        // The number is wrapped in a font tag and rendered through Html.fromHtml, so the field
        // shows it in dark grey followed by a plain label.
        et_loginPhone.setText(Html.fromHtml(phone));
    }

    /**
     * 请求发送验证码
     *
     * @param jsonString 加密后的请求数据
     * @param urlForget  请求地址
     * @param type       "msg" 短信验证码，否则为语音验证码
     */
    private void getTestCode(String jsonString, String urlForget, final String type) {
        //创建异步Http请求
        AsyncHttpClient as = new AsyncHttpClient();
        // Both request paths use this form-encoded content type, matching the single "info"
        // parameter posted below.
        as.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        as.setSSLSocketFactory(MyUtil.getSocketFactory(this));
        // Only the code requests get ConfigUtil.timeOutTestCode; sendLogin leaves the client's
        // default timeout.
        as.setTimeout(ConfigUtil.timeOutTestCode);
        //请求加密数据
        RequestParams paramsTestCode = new RequestParams();
        paramsTestCode.put("info", jsonString);
        // The callbacks run later and touch pd_login and the views, so pd_login must already be
        // assigned by onClick before this call.
        as.post(urlForget, paramsTestCode, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseTestCode = new String(responseBody);
                if (responseTestCode != null && !"".equals(responseTestCode)) {
                    // The reply is parsed with the same ParseUtil.parseLogin used for the final
                    // step; getCode() returning "0" means success.
                    parseTestCode = ParseUtil.parseLogin(responseTestCode);
                    //请求成功
                    if (parseTestCode.getCode().equals("0")) {
                        // The dialog is dismissed on this success branch.
                        pd_login.dismiss();
                        // type is "msg" only from the SMS button; the voice hint passes "voice",
                        // which takes the else branch.
                        if (type.equals("msg")) {
                            final Handler handler = new Handler();
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    tv_loginCodeHint.setVisibility(View.VISIBLE);
                                }
                            };
                            // 44 * 1000 = 44000 ms, so the voice-code hint appears 44 seconds
                            // after an SMS code is accepted, while the button countdown is still
                            // running.
                            handler.postDelayed(runnable, 44 * 1000);
                            initCountDown();
                        } else {
                            // After a voice code is sent, the voice hint is hidden again so it
                            // cannot be tapped right away.
                            tv_loginCodeHint.setVisibility(View.GONE);
                            MyUtil.showToastString(ForgetVipPwdActivity.this, "语音验证码发送成功");
                        }
                    } else {
                        // A non-"0" code shows the server's error text from getErrorCode.
                        MyUtil.showToastString(ForgetVipPwdActivity.this, parseTestCode.getErrorCode());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any transport failure, such as a timeout or a non-2xx status, ends up here with
                // a generic network-failure toast.
                MyUtil.showToastIntentFail(ForgetVipPwdActivity.this);
            }
        });
    }

    /**
     * 计时器
     */
    private void initCountDown() {
        // Each SMS success creates a new TimeCountDownUtil bound to btn_loginTestCode, running for
        // 89999 ms (just under 90 s) in 1000 ms steps.
        TimeCountDownUtil timeCountDown = new TimeCountDownUtil(89999, 1000, btn_loginTestCode);//参数依次为总时长,倒计时的间隔
        timeCountDown.start();
    }

    /**
     * 发送服务并返回数据
     *
     * @param jsonLogin 加密后的请求数据
     */
    private void sendLogin(String jsonLogin) {
        //创建异步Http请求
        AsyncHttpClient clientLogin = new AsyncHttpClient();
        clientLogin.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        clientLogin.setSSLSocketFactory(MyUtil.getSocketFactory(this));
        //请求加密数据
        RequestParams paramsLogin = new RequestParams();
        paramsLogin.put("info", jsonLogin);
        // Posts to the fixed ConfigUtil.ACTION_VIP_FORGET_NEXT address; unlike getTestCode, this
        // method has no type or URL parameter.
        clientLogin.post(ConfigUtil.ACTION_VIP_FORGET_NEXT, paramsLogin, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The dialog is dismissed before the body is checked, so it closes even when the
                // reply is empty or an error.
                pd_login.dismiss();
                //接收数据
                String returnLogin = new String(responseBody);
                Log.i("syvovik", "忘记密码接收--" + returnLogin + "----------http://203.0.113.10:7080/omittedmobilewlp/checkvalidationcoderspwd");
                if (returnLogin != null && !"".equals(returnLogin)) {
                    parseLogin = ParseUtil.parseLogin(returnLogin);
                    //解析成功、准备登陆
                    if (parseLogin.getCode().equals("0")) {
                        Intent intent_forget = new Intent(ForgetVipPwdActivity.this, SetPwdActivity.class);
                        // The "vip" extra under "whichOne" is passed to SetPwdActivity.
                        intent_forget.putExtra("whichOne", "vip");
                        startActivity(intent_forget);
                        // This screen is finished after SetPwdActivity is started, so going back
                        // from there skips it.
                        finish();
                    } else {
                        MyUtil.showToastString(ForgetVipPwdActivity.this, parseLogin.getErrorCode());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
                pd_login.dismiss();
                MyUtil.showToastIntentFail(ForgetVipPwdActivity.this);
            }
        });
    }

    /**
     * 文本框数据合法性判断
     *
     * @param loginPhone    手机号
     * @param loginTestCode 验证码
     * @return 数据合法时为 true
     */
    private boolean textLogin(String loginPhone, String loginTestCode) {
        //判断手机号码
        if (loginPhone.length() != 11) {
            // Checks run in order and stop at the first failure. For example, "13800000000" with
            // code "123" passes the 11-digit check, fails the 4-digit check, shows that toast and
            // returns false.
            MyUtil.showToastString(this, "请输入11位手机号");
        } else if (loginTestCode.length() != 4) {
            MyUtil.showToastString(this, "请输入4位验证码");
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Every action is ignored when MyUtil.isFastClick() returns true.
        if (!MyUtil.isFastClick()) {
            switch (view.getId()) {
                case R.id.iv_loginClear:
                    et_loginPhone.setText("");
                    break;
                case R.id.btn_loginTestCode:
                    // A network type of "无" from BaseActivity's getCurrentNetworkType stops the
                    // SMS request before any dialog or request is made.
                    if (getCurrentNetworkType().equals("无")) {
                        MyUtil.showToastString(this, "请检查网络并连接");
                    } else {
                        // phoneStr comes from stored user info, not from the disabled field, so
                        // these checks test the stored login name.
                        if (phoneStr == null || "".equals(phoneStr)) {
                            MyUtil.showToastString(this, "手机号不能为空");
                        } else {
                            if (phoneStr.length() != 11) {
                                MyUtil.showToastString(this, "请输入11位手机号");
                            } else {
                                // The second constructor argument is "0" on this SMS path and "1"
                                // on the voice path below; the last argument is empty for both.
                                loginTestCode = new LoginEntity(tokenStr, "0", phoneStr, "");
                                String jsonTestCode = MyUtil.createJsonString(loginTestCode);
                                try {
                                    pd_login = ProgressShow.progress(this, "正在连接验证码后台...");
                                    // If the entity cannot be passed through MyUtil.aes, the
                                    // exception is only printed; the dialog has already been
                                    // created and no request is made.
                                    getTestCode(MyUtil.aes(jsonTestCode), ConfigUtil.ACTION_VIP_FORGET_PWD, "msg");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                case R.id.tv_loginCodeHint:
                    if (phoneStr == null || "".equals(phoneStr)) {
                        MyUtil.showToastString(this, "手机号不能为空");
                    } else {
                        if (phoneStr.length() != 11) {
                            MyUtil.showToastString(this, "请输入11位手机号");
                        } else {
                            // Unlike the SMS button, the voice hint skips the network-type check
                            // and posts to ConfigUtil.ACTION_TESTCODE.
                            loginTestCodeVoice = new LoginEntity(tokenStr, "1", phoneStr, "");
                            String jsonTestCodeVoice = MyUtil.createJsonString(loginTestCodeVoice);
                            try {
                                pd_login = ProgressShow.progress(this, "正在连接验证码后台...");
                                getTestCode(MyUtil.aes(jsonTestCodeVoice), ConfigUtil.ACTION_TESTCODE, "voice");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                // Opens WLPWebView with the ConfigUtil.WEBVIEW_TAG_MIANZE tag under
                // ConfigUtil.KEY_WEBVIEW.
                case R.id.tv_loginDetail:
                    Intent login = new Intent();
                    login.setClass(ForgetVipPwdActivity.this, WLPWebView.class);
                    login.putExtra(ConfigUtil.KEY_WEBVIEW, ConfigUtil.WEBVIEW_TAG_MIANZE);
                    startActivity(login);
                    break;
                case R.id.btn_login:
                    // The code is read from the field when tapped; the phone number is still the
                    // stored phoneStr.
                    testCodeStr = et_loginTestCode.getText().toString();
                    boolean ifTextLogin = textLogin(phoneStr, testCodeStr);
                    if (ifTextLogin) {
                        // This seven-argument LoginEntity carries token, user id, the entered code
                        // and the phone number, with the last three arguments empty.
                        loginEntity = new LoginEntity(tokenStr, userId, testCodeStr, phoneStr, "", "", "");
                        pd_login = ProgressShow.progress(this, "正在登陆...");
                        // Only this path calls show() explicitly after ProgressShow.progress.
                        pd_login.show();
                        String jsonLogin = MyUtil.createJsonString(loginEntity);
                        Log.i("syvovik", "忘记密码发送--");
                        try {
                            // As with the code requests, an exception here is only printed and the
                            // open dialog is not dismissed.
                            sendLogin(MyUtil.aes(jsonLogin));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.iv_wlpBack:
                    // Back closes only this activity and leaves any earlier screens on the stack.
                    finish();
                    break;
            }
        }
    }

    // 页面停留统计 onResume和onPause
    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are paired across the lifecycle to measure how long
        // the page stays open.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call; dropping either one would unbalance the time recorded for
        // this page.
        MobclickAgent.onPause(this);
    }
}
