/*
 * Loads the personal-centre web page, with the stored user id and login name each encrypted by
 * MyUtil.aes and appended as the "userid" and "phone" query parameters. The title bar colour
 * follows the stored identity, and the WebView is made visible once a page finishes loading.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
 * 个人中心（网页）：用户 id 和手机号加密后带在地址上，同 WLPWebView 的身份认证页
 */
public class MyInfoWebViewActivity extends Activity {

	private WebView wv_mianze;
	private ImageView iv_wlpBack, iv_wlpAdd;
	private TextView tv_wlpTitle;
	private RelativeLayout rl_wlpTitle;
	private String identity, url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mianze);
		identity = SharePreferenceUtil.getIdentity(this);
		initView();
		// Other identity values keep the layout's title colour.
		if (identity.equals("ownerGoods")) { // 货主
			rl_wlpTitle.setBackgroundColor(getResources().getColor(R.color.car_user_orange));
		} else if (identity.equals("driver")) { // 车主
			rl_wlpTitle.setBackgroundColor(getResources().getColor(R.color.title_bg));
		}
		KApplication.getInstance().addActivity(this);
	}

	private void initView() {
		wv_mianze = (WebView) findViewById(R.id.wv_mianze);
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);
		wv_mianze.getSettings().setJavaScriptEnabled(true);
		iv_wlpAdd.setVisibility(View.GONE);
		tv_wlpTitle.setText("个人中心");

		// Set first as a fallback: if either aes call throws, the assignment below never completes
		// and the bare address without parameters is loaded.
		url = ConfigUtil.ACTION_MYINFO;
		try {
			url = ConfigUtil.ACTION_MYINFO + "?userid="
					+ MyUtil.aes(SharePreferenceUtil.getSharedUserInfo(this).getUserId())
					+ "&phone=" + MyUtil.aes(SharePreferenceUtil.getSharedUserInfo(this).getLoginName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		wv_mianze.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished page, including later navigations within the view.
				wv_mianze.setVisibility(View.VISIBLE);
			}
		});
		wv_mianze.loadUrl(url);

		iv_wlpBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
