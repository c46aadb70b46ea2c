/*
 * Receives WeChat payment callbacks and shows a result screen whose button closes it. onCreate
 * styles that button according to the stored identity. It then creates the WeChat API object and
 * passes it the launching Intent. onNewIntent does the same for Intents that arrive while the
 * activity is alive, and onResp closes the screen when the payment succeeds.
 */
package com.syvovik.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.syvovik.activity.R;
import com.syvovik.util.SharePreferenceUtil;

/**
 * 微信支付回调的类
 *
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	private Button btn_orderDelete;
	private String identity;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        identity = SharePreferenceUtil.getIdentity(this);
        btn_orderDelete = (Button) findViewById(R.id.btn_orderDelete);
        btn_orderDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        if (identity.equals("driver")) {
        	btn_orderDelete.setBackgroundResource(R.drawable.btn_press_bg);
		} else if (identity.equals("ownerGoods")) {
			btn_orderDelete.setBackgroundResource(R.drawable.btn_press_bg_orange);
		}
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // handleIntent reads the WeChat data carried in the Intent and calls back onReq or onResp
        // on this handler.
        api.handleIntent(getIntent(), this);
    }
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent() would keep returning the original launching Intent rather
		// than this newer one.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	//回调
	@Override
	public void onResp(BaseResp resp) {
		// errCode 0 is the SDK's success code; any other code leaves the result screen open for
		// the user to close.
		if (resp.errCode == 0) {			
			finish();
		}
	}
}
