/*
 * Shows a three-page guide in a ViewPager set up by KInitViewPagerUtil, with a button that opens
 * the login screen. Umeng session tracking runs in onResume and onPause.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.syvovik.util.KInitViewPagerUtil;

public class LeadActivity extends Activity {

	private Button btn_leadLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lead);

		initWidget();
	}

	private void initWidget() {
		btn_leadLogin = (Button) findViewById(R.id.btn_leadLogin);
		ViewPager vg_leader = (ViewPager) findViewById(R.id.vg_leader);

		KInitViewPagerUtil.initViewPager(this, vg_leader, 3);

		btn_leadLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// This activity is not finished here, so pressing back on the login screen returns
				// to the guide.
				startActivity(new Intent(LeadActivity.this, LoginActivity.class));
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
