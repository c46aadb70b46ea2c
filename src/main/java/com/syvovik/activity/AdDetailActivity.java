/*
 * Opens the page named by the "adHref" extra in a JavaScript-enabled WebView, with the "adName"
 * extra as the title and the add icon hidden.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.syvovik.util.KApplication;

/**
 * 广告、活动详情网页：显示 adHref 页面，标题为 adName
 */
public class AdDetailActivity extends Activity {

	private WebView wv_mianze;
	private ImageView iv_wlpBack, iv_wlpAdd;
	private TextView tv_wlpTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mianze);
		wv_mianze = (WebView) findViewById(R.id.wv_mianze);
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);

		iv_wlpAdd.setVisibility(View.GONE);
		tv_wlpTitle.setText(getIntent().getStringExtra("adName"));
		wv_mianze.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser app.
		wv_mianze.setWebViewClient(new WebViewClient());
		wv_mianze.loadUrl(getIntent().getStringExtra("adHref"));
		iv_wlpBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		KApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent onResume and onPause bracket the time this screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
