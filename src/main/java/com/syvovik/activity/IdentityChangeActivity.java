/*
 * Lets the user pick a role, driver or goods owner. The choice is saved to preferences and passed
 * to MainActivity as the identity extra, and this screen then closes.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.syvovik.util.MyUtil;
import com.syvovik.util.SharePreferenceUtil;

public class IdentityChangeActivity extends Activity implements View.OnClickListener {

	private RelativeLayout rl_identityOwner, rl_identityDriver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_identity_change);
		initWidget();
	}

	private void initWidget() {
		rl_identityOwner = (RelativeLayout) findViewById(R.id.rl_identityOwner);
		rl_identityDriver = (RelativeLayout) findViewById(R.id.rl_identityDriver);
		rl_identityDriver.setOnClickListener(this);
		rl_identityOwner.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps that MyUtil.isFastClick reports as too quick are ignored.
		if (!MyUtil.isFastClick()) {
			switch (v.getId()) {
			case R.id.rl_identityDriver:
				// GameActivity reads this stored string to pick its title colour and popup
				// entries. finish removes this screen, so Back does not return to it.
				SharePreferenceUtil.saveIdentity(this, "driver");
				Intent intentDriver = new Intent();
				intentDriver.putExtra("identity", "driver");
				intentDriver.setClass(IdentityChangeActivity.this,
						MainActivity.class);
				startActivity(intentDriver);
				finish();
				break;
			case R.id.rl_identityOwner:
				SharePreferenceUtil.saveIdentity(this, "ownerGoods");
				Intent intentOwner = new Intent();
				intentOwner.putExtra("identity", "ownerGoods");
				intentOwner.setClass(IdentityChangeActivity.this,
						MainActivity.class);
				startActivity(intentOwner);
				finish();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the MobclickAgent call in onPause so the analytics library sees this
		// screen's visible span.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
