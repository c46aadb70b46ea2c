/*
 * Shows the traffic violation records passed in the launching Intent under the key "list", with a
 * count line above them and a back button that closes the screen. The extra must be a serializable
 * ArrayList of DriverPeccancy. init reads it and builds the adapter from it, and initActionBar
 * sets up the title bar. The title bar colour follows the stored role, and the activity registers
 * itself with KApplication.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.syvovik.adapter.DriverPeccancyAdapter;
import com.syvovik.entity.DriverPeccancy;
import com.syvovik.util.KApplication;
import com.syvovik.util.SharePreferenceUtil;

import java.util.ArrayList;

/**
 * 
 * @ClassName: DriverPeccancyList
 * @Description: 司机违章记录
 */
public class DriverPeccancyList extends Activity {

	private TextView tv_jilu_count;
	private ArrayList<DriverPeccancy> list = null;

	private ListView lv;
	private DriverPeccancyAdapter driverPeccancyAdapter = null;
	private TextView tv_title;
	private String identity;
	private RelativeLayout rl_wlpTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.driverpeccancylist);

		identity = SharePreferenceUtil
				.getIdentity(DriverPeccancyList.this);
		
		// init must run before the colour setup below, because rl_wlpTitle is looked up in init.
		initActionBar();
		init();
		// 根据身份设置标题栏颜色
		
		if (identity.equals("ownerGoods")) {
			// 橙色皮肤
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
		} else if (identity.equals("driver")) {
			// 蓝色皮肤
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.title_bg));
		}
		
		KApplication.getInstance().addActivity(this);
	}

	/**
	 * 
	 * @Title: init
	 * @Description: 初始化实例
	 */
	private void init() {
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);
		
		lv = (ListView) findViewById(R.id.lv_peccancy);
		tv_jilu_count = (TextView) findViewById(R.id.tv_jilu_count);

		// This empty list is replaced at once by the Intent extra. The count and the adapter use
		// whatever that extra holds.
		list = new ArrayList<DriverPeccancy>();
		list = (ArrayList<DriverPeccancy>) getIntent().getSerializableExtra(
				"list");

		// The count is the list size, e.g. three records give "您目前有3条违章记录".
		tv_jilu_count.setText("您目前有" + list.size() + "条违章记录");

		driverPeccancyAdapter = new DriverPeccancyAdapter(this, list);

		lv.setAdapter(driverPeccancyAdapter);
	}

	/**
	 * 
	 * @Title: initActionBar
	 * @Description: 初始化标题
	 */
	private void initActionBar() {
		// 返回
		findViewById(R.id.iv_wlpBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		tv_title = (TextView) this.findViewById(R.id.tv_wlpTitle);
		tv_title.setText("违章记录");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent can time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
