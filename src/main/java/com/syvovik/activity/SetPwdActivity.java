/*
 * Lets the user set, change or (in "vip" mode) reset a payment password. onCreate reads the
 * session token, user id, login name and identity from shared preferences. Unless the "whichOne"
 * extra is "vip", it asks the server whether a password already exists, and the reply sets already
 * and shows or hides the old-password row. Tapping submit goes from onClick to initPwd, which
 * checks the entries and encrypts a WalletEntity as JSON. submitPwd then posts it to an endpoint
 * picked by type. Server code 0 finishes the screen, a bad-session code sends the user to
 * LoginActivity, and any other code shows the server's errorCode text.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.WalletEntity;
import com.syvovik.util.KApplication;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.SharePreferenceUtil;
import com.syvovik.util.ConfigUtil;

import org.apache.http.Header;

/**
 * 设置支付密码/修改支付密码
 */
public class SetPwdActivity extends Activity implements View.OnClickListener {

    private ImageView iv_wlpBack, iv_wlpAdd;
    private TextView tv_wlpTitle,tv_setPwdPhone;
    private EditText et_setPwdOld, et_setPwdNew, et_setPwdNewSure;
    private RelativeLayout rl_setOldPwd, rl_wlpTitle;
    private Button btn_setSubmit;

    /**
     * Holds "yes" or "no" from the status query, or "vip" once submit is pressed in vip mode; it
     * stays null until one of these happens.
     */
    private String already;//yes--已设置；no--未设置
    /**
     * type comes from the "whichOne" extra and picks both whether the status query runs and which
     * submit endpoint is used.
     */
    private String token, userId,loginName,jsonSubmitPwd,type,identity;//vip支付

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_pwd);
        // These three values go into every request body this screen sends, both the status query
        // and the submit.
        token = SharePreferenceUtil.getSharedUserInfo(this).getToken();
        userId = SharePreferenceUtil.getSharedUserInfo(this).getUserId();
        loginName = SharePreferenceUtil.getSharedUserInfo(this).getLoginName();
        identity=SharePreferenceUtil.getIdentity(this);
        type=getIntent().getStringExtra("whichOne");

        // In vip mode no status query is made, so the old-password row keeps its layout visibility
        // and already is only set when submit is pressed.
        if(!type.equals("vip")){ //未点击忘记密码才去判断，否则直接重置密码
            // The reply handler runs later on the main thread, after initWidget below has bound
            // rl_setOldPwd, so the view it toggles is already assigned.
            getAlreadyPwd();//先查询是否已设置过支付密码
        }
        initWidget();
        // Only the two known identities recolour the title bar and button; any other value keeps
        // the layout defaults.
        if(identity.equals("driver")){ //车主
            rl_wlpTitle.setBackgroundColor(getResources().getColor(R.color.title_bg));
            btn_setSubmit.setBackgroundResource(R.drawable.btn_press_bg);
        }else if(identity.equals("ownerGoods")){
            rl_wlpTitle.setBackgroundColor(getResources().getColor(R.color.car_user_orange));
            btn_setSubmit.setBackgroundResource(R.drawable.btn_press_bg_orange);
        }
        KApplication.getInstance().addActivity(this);
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
        tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
        iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
        rl_wlpTitle=(RelativeLayout)findViewById(R.id.rl_wlpTitle);
        rl_setOldPwd = (RelativeLayout) findViewById(R.id.rl_setOldPwd);
        et_setPwdOld = (EditText) findViewById(R.id.et_setPwdOld);
        et_setPwdNew = (EditText) findViewById(R.id.et_setPwdNew);
        et_setPwdNewSure = (EditText) findViewById(R.id.et_setPwdNewSure);
        btn_setSubmit = (Button) findViewById(R.id.btn_setSubmit);
        tv_setPwdPhone=(TextView)findViewById(R.id.tv_setPwdPhone);

        iv_wlpAdd.setVisibility(View.GONE);
        tv_wlpTitle.setText(R.string.mywallet_pwd);
        iv_wlpBack.setOnClickListener(this);
        btn_setSubmit.setOnClickListener(this);
        // The phone number text is clickable and opens a call to whatever number it displays.
        tv_setPwdPhone.setOnClickListener(this);
    }

    /**
     * 查询是否已设置支付密码
     */
    private void getAlreadyPwd(){
        String aesAlreadyPws=null;
        // Only token, user id and login name are sent for the status query.
        GoodsEntity alreadyPwd=new GoodsEntity(token,userId,loginName);  //查询支付密码，只用token、userId、phone
        String jsonAlreadyPwd= MyUtil.createJsonString(alreadyPwd);
        try {
            // If encryption throws, aesAlreadyPws stays null and is still posted as the "info"
            // parameter.
            aesAlreadyPws= MyUtil.aes(jsonAlreadyPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AsyncHttpClient clientAlreadyPwd = new AsyncHttpClient();
        clientAlreadyPwd.addHeader("Content-Type",
                "application/x-www-form-urlencoded;charset=UTF-8");
        clientAlreadyPwd.setSSLSocketFactory(MyUtil.getSocketFactory(this));
        RequestParams paramsAlreadyPwd = new RequestParams();
        paramsAlreadyPwd.put("info", aesAlreadyPws);
        clientAlreadyPwd.post(ConfigUtil.ACTION_ALREADY_PWD, paramsAlreadyPwd, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset.
                String returnAlreadyPwd=new String(responseBody);
                if (returnAlreadyPwd == null || "".equals(returnAlreadyPwd)) {
                    return;
                } else {
                    WalletEntity parseAlreadyPwd= ParseUtil.parseBankCard(returnAlreadyPwd);
                    // Code 0 means the query was accepted, and statusCode then tells whether a
                    // password exists. A statusCode other than "0" or "1" leaves already
                    // unchanged.
                    if(parseAlreadyPwd.getCode().equals("0")){   //返回码为0
                        if(parseAlreadyPwd.getStatusCode().equals("0")){  //未设置过密码
                            already="no";
                            rl_setOldPwd.setVisibility(View.GONE); //隐藏原支付密码输入栏
                        }else if(parseAlreadyPwd.getStatusCode().equals("1")){  //已设置过支付密码
                            already="yes";
                            rl_setOldPwd.setVisibility(View.VISIBLE);
                        }
                    }else if(parseAlreadyPwd.getCode().equals("1")||parseAlreadyPwd.getCode().equals("9")){    //用户身份信息被篡改,如没有该帐号或token被修改
                        startActivity(new Intent(SetPwdActivity.this, LoginActivity.class));
                        finish();
                        MyUtil.showToastString(SetPwdActivity.this,parseAlreadyPwd.getErrorCode());
                    }else{  //其他错误码
                        MyUtil.showToastString(SetPwdActivity.this,parseAlreadyPwd.getErrorCode());
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyUtil.showToastIntentFail(SetPwdActivity.this);//请求失败，请检查您的网络~
            }
        });
    }

    /**
     * 初始化密码
     * @param already 是否设过密码
     */
    private void initPwd(String already){
        String oldPwd = et_setPwdOld.getText().toString();
        String newPwd = et_setPwdNew.getText().toString();
        String newSurePwd = et_setPwdNewSure.getText().toString();
        String aesSubmitPwd=null;

        // Equality is checked first, so two short but different entries get the mismatch message,
        // not the length message.
        if (newPwd.equals(newSurePwd)) { //输入密码一致
            if("yes".equals(already)){    //之前设过密码的,需判断之前的密码
                // Both new and old passwords must be 6 to 20 characters. For example "abc123" (6)
                // passes, while "abc12" (5) fails and only the toast is shown.
                if (newPwd != null && oldPwd != null && !"".equals(newPwd) && !"".equals(oldPwd) &&
                        newPwd.length() >= 6 &&newPwd.length() <= 20 &&
                        oldPwd.length() >= 6&&oldPwd.length() <= 20) {
                    WalletEntity  submitPwdEntity = new WalletEntity(token,userId,loginName,oldPwd, newPwd);
                    jsonSubmitPwd = MyUtil.createJsonString(submitPwdEntity);
                    try {
                        aesSubmitPwd = MyUtil.aes(jsonSubmitPwd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    submitPwd(aesSubmitPwd);   //提交密码
                } else {//未输入密码/密码长度太短
                    MyUtil.showToastString(this,
                            "请填写最少6位最多20位的新密码/旧密码");
                }
            }else if("no".equals(already)||type.equals("vip")){   //之前未设置过密码或vip支付
                if (newPwd != null &&
                        !"".equals(newPwd) &&
                        newPwd.length() >= 6 &&
                        newPwd.length() <= 20) {
                    // No old password is needed here, so an empty string fills the old-password
                    // slot.
                    WalletEntity  submitPwdEntity = new WalletEntity(token,userId,loginName,"", newPwd);
                    jsonSubmitPwd = MyUtil.createJsonString(submitPwdEntity);
                    Log.i("freightapp", "重置密码发送---");
                    try {
                        aesSubmitPwd = MyUtil.aes(jsonSubmitPwd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    submitPwd(aesSubmitPwd);   //提交密码
                } else {//未输入密码/密码长度太短
                    MyUtil.showToastString(this,
                            "请填写最少6位最多20位新密码");
                }
            }
        } else {  //输入密码不一致
            MyUtil.showToastString(this,
                    "两次密码输入不一样，请重新输入");
        }
    }

    /**
     * 提交支付密码
     * @param jsonString 加密后的请求数据
     */
    private void submitPwd(String jsonString){
        String url;
        // Vip mode posts to the forget/reset endpoint, and every other mode posts to the normal
        // submit endpoint.
        if(type.equals("vip")){
            url=ConfigUtil.ACTION_VIP_FORGET_RESET;
        }else{
            url=ConfigUtil.ACTION_SUBMIT_PWD;
        }

        AsyncHttpClient clientSubmitPWd = new AsyncHttpClient();
        clientSubmitPWd.addHeader("Content-Type",
                "application/x-www-form-urlencoded;charset=UTF-8");
        clientSubmitPWd.setSSLSocketFactory(MyUtil.getSocketFactory(this));
        RequestParams paramsSubmitPwd = new RequestParams();
        paramsSubmitPwd.put("info", jsonString);
        // A final copy of the chosen URL so the anonymous handler can include it in its log line.
        final String requestUrl =url;
        clientSubmitPWd.post(url, paramsSubmitPwd, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String returnSubmitPwd=new String(responseBody);
                Log.i("freightapp", "重置密码发送---" + returnSubmitPwd+"----"+requestUrl);
                if (returnSubmitPwd == null || "".equals(returnSubmitPwd)) {
                    return;
                } else {
                    WalletEntity parseSubmitPwd = ParseUtil.parseBankCard(returnSubmitPwd);
                    // On success the screen closes and the server's errorCode field supplies the
                    // toast text.
                    if(parseSubmitPwd.getCode().equals("0")) {   //返回码为0
                        SetPwdActivity.this.finish();
                        MyUtil.showToastString(SetPwdActivity.this,parseSubmitPwd.getErrorCode());
                    }else if(parseSubmitPwd.getCode().equals("1")||parseSubmitPwd.getCode().equals("8")||parseSubmitPwd.getCode().equals("9")){    //用户身份信息被篡改
                        startActivity(new Intent(SetPwdActivity.this, LoginActivity.class));
                        MyUtil.showToastString(SetPwdActivity.this, parseSubmitPwd.getErrorCode());
                        finish();
                    }else{  //其他错误码
                        MyUtil.showToastString(SetPwdActivity.this,parseSubmitPwd.getErrorCode());
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyUtil.showToastIntentFail(SetPwdActivity.this);//请求失败，请检查您的网络~
            }
        });
    }

    /**
     * 监听器
     */
    @Override
    public void onClick(View v) {
        // A click is handled only when MyUtil.isFastClick returns false.
        if (!MyUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.iv_wlpBack:
                    finish();
                    break;
                case R.id.btn_setSubmit:
                    // Setting already to "vip" skips the "yes" branch in initPwd and sends the vip
                    // path.
                    if(type.equals("vip")){
                        already="vip";
                        initPwd(already);
                    }else{
                        initPwd(already);
                    }
                    break;
                case R.id.tv_setPwdPhone:
                    // Uses ACTION_CALL, which dials the displayed number directly instead of
                    // opening the dialer.
                    Intent intent4 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_setPwdPhone.getText().toString()));
                    startActivity(intent4);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agent is paired with onPause so each visible period is recorded.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
