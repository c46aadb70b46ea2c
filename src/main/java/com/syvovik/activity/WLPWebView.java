/*
 * Shows one web page inside a JavaScript-enabled WebView, chosen by the integer extra
 * ConfigUtil.KEY_WEBVIEW, which defaults to 0. initView maps that tag to a URL and loads it, and
 * initActionBar maps the same tag to a title. The title bar colour follows the stored identity.
 * For tag 10 a button opens PayVipActivity, and the URL carries the VIP flags and expiry dates
 * read from the stored approval state. HelloWebViewClient shows the WebView once a page finishes
 * and stops and clears it on a load error.
 */
package com.syvovik.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.syvovik.util.ConfigUtil;
import com.syvovik.util.KApplication;
import com.syvovik.util.MyUtil;
import com.syvovik.util.SharePreferenceUtil;

/**
 * 内嵌网页页面
 */
public class WLPWebView extends BaseActivity {

    private WebView wv_mainze;
    private String url,identity,phone,userId2;
    private ImageView iv_wlpBack, iv_wlpAdd;
    private TextView tv_title,tv_wlpSave;
    private RelativeLayout rl_wlpTitle;

    /**
     * Read once in onCreate from the stored approval state. Only tag 10 uses them, to build its
     * query string.
     */
    private String coTime,peTime,coVip,peVip; //vip过期时间、是否vip

    /**
     * Selects both the URL in initView and the title in initActionBar, so the two if-chains must
     * stay in step.
     */
    private int tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mianze);
        identity=SharePreferenceUtil.getIdentity(this);

        coTime=SharePreferenceUtil.getApproveState(this).getCoVipOverdueTime();
        peTime=SharePreferenceUtil.getApproveState(this).getPeVipOverdueTime();
        coVip=SharePreferenceUtil.getApproveState(this).getCoVip();
        peVip=SharePreferenceUtil.getApproveState(this).getPeVip();

        initView();
        initActionBar();
        if(identity.equals("ownerGoods")){ //货主
            rl_wlpTitle.setBackgroundColor(getResources().getColor(R.color.car_user_orange));
        }else if(identity.equals("driver")){ //车主
            rl_wlpTitle.setBackgroundColor(getResources().getColor(R.color.title_bg));
        }
        KApplication.getInstance().addActivity(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {

        // Without the extra, tag is 0 and the first page with its matching title is shown.
        tag = getIntent().getIntExtra(ConfigUtil.KEY_WEBVIEW, 0);
        wv_mainze = (WebView) findViewById(R.id.wv_mianze);
        iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
        iv_wlpAdd=(ImageView)findViewById(R.id.iv_wlpAdd);
        tv_title=(TextView) findViewById(R.id.tv_wlpTitle);
        tv_wlpSave=(TextView) findViewById(R.id.tv_wlpSave);
        rl_wlpTitle=(RelativeLayout) findViewById(R.id.rl_wlpTitle);
        WebSettings WebSettings = wv_mainze.getSettings();
        WebSettings.setJavaScriptEnabled(true);

        iv_wlpAdd.setVisibility(View.GONE);
        try {
            // Both values are encrypted for the tag 9 query string. If encryption throws, they
            // keep their previous values, which are null on the first call.
            userId2 = MyUtil.aes(SharePreferenceUtil.getSharedUserInfo(this).getUserId());
            phone = MyUtil.aes(SharePreferenceUtil.getSharedUserInfo(this).getLoginName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tag == 0) {
            url = "http://www.freight-portal.example/webpage/xieyi.html";
        } else if (tag == 1) {
            url = "http://www.freight-portal.example/wz_question.html";
        } else if (tag == 2) {
            url = "http://www.freight-portal.example/taipingyang.html";
        } else if (tag == 3) {
            url = "http://www.freight-portal.example/falv.html";
        } else if (tag == 4) {
            url = "http://www.freight-portal.example/html/manual/index.html#";
        } else if (tag == 5) {
            // Tag 5 sends the login name unencrypted, unlike tag 9.
            url = ConfigUtil.PATH_SERVER + "qrcode.html"+"?phone="+SharePreferenceUtil.getSharedUserInfo(this).getLoginName();
        }else if(tag==6){ //认证说明
            url = "http://www.freight-portal.example/webpage/auth/";
        }else if(tag==7){ //下载页面
            url = "http://www.freight-portal.example/w/downall.html";
        }else if(tag==8){ //身份认证
            url = "http://fex.baidu.com/webuploader/demo.html";
        }else if(tag==9){ //身份认证
            url = "http://app.freight-portal.example/self_toShipper"+"?userid="+userId2+"&phone="+phone;
        }else if(tag==10){ //会员服务
            tv_wlpSave.setVisibility(View.VISIBLE);
            tv_wlpSave.setText("开通会员");
            // Keeps only the first ten characters of each expiry time for the query string.
            String coTimeDate=coTime.substring(0,10);
            String peTimeDate=peTime.substring(0,10);
            url="http://www.freight-portal.example/webpage/tos/"+"?peVip="+peVip+"&coVip="+coVip+"&coVipOverdueTime="+coTimeDate+"&peVipOverdueTime="+peTimeDate;
            // Opens the VIP payment screen with whichPay "vip" and an amount of 0.00.
            tv_wlpSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_vip = new Intent(WLPWebView.this, PayVipActivity.class);
                    intent_vip.putExtra("whichPay", "vip");//vip支付
                    intent_vip.putExtra("howmuch", 0.00);
                    startActivity(intent_vip);
                }
            });
        }else if(tag==11){ //保险
            url="http://www.freight-portal.example/webpage/insurance/protocol.html";
        }

        // For a tag not listed above, url keeps its previous value, which is null on the first
        // call.
        wv_mainze.loadUrl(url);

        // The client is set after loadUrl. On later calls from onResume, the client from the
        // earlier call is already in place.
        wv_mainze.setWebViewClient(new HelloWebViewClient());
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        // Tag 3 has no entry of its own, so it and any other unlisted tag get the
        // legal-consultation title in the else branch.
        if (tag == 0) {
            tv_title.setText("速达通服务条款");
        } else if (tag == 1) {
            tv_title.setText("常见问题");
        } else if (tag == 2) {
            tv_title.setText("货运保险");
        }else if(tag==4){
            tv_title.setText("软件帮助");
        }else if(tag==5){
            tv_title.setText("专属二维码");
        }else if(tag==6){
            tv_title.setText("认证说明");
        }else if(tag==7){
            tv_title.setText("下载速达通");
        }else if(tag==8||tag==9){
            tv_title.setText("身份认证");
        }else if(tag==10){
            tv_title.setText("会员服务");
        }else if(tag==11){
            tv_title.setText("保险须知及保险条款");
        } else{
            tv_title.setText("法律咨询");
        }

        iv_wlpBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // initView runs again on every resume, re-reading the tag, rebinding views and reloading
        // the page. Because onResume follows onCreate, the first display loads the page twice.
        initView();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 加载Webview
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The WebView is made visible only after a page finishes loading.
            wv_mainze.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On an error the load is stopped and the view cleared, so a half-loaded page is not
            // left on screen.
            view.stopLoading();
            view.clearView();
        }
    }
}
