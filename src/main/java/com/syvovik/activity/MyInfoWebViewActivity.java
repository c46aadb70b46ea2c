package com.syvovik.activity;

import android.app.Activity;
import android.os.Bundle;

import com.syvovik.util.KApplication;

public class MyInfoWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KApplication.getInstance().addActivity(this);
	}
}
