/*
 * Lets the user type an invitation code and submit it to the server. onCreate reads the identity
 * first, because the title bar and submit button are themed by it. It then reads the session
 * token, user id and login name, and registers the activity with KApplication. All three clickable
 * views go through onClick. Submit calls uploadInvite, which encrypts a JSON request and posts it
 * asynchronously with an SSL socket factory from MyUtil. On code "0" the code is saved locally and
 * the screen closes. Codes "1", "8" and "9" send the user to login. Umeng session tracking runs in
 * onResume and onPause.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.syvovik.entity.MyInfoEntity;
import com.syvovik.util.KApplication;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.SharePreferenceUtil;
import com.syvovik.util.ConfigUtil;

import org.apache.http.Header;

/**
 * 添加邀请码页面
 */
public class InviteCodeActivity extends Activity implements View.OnClickListener {

	private ImageView iv_wlpBack;// 返回
	private ImageView iv_wlpAdd;// 添加按钮
	private TextView tv_wlpTitle;// 标题
	private RelativeLayout rl_wlpTitle;

	private Button btn_inviteCode;// 提交
	private EditText et_inviteCode;// 输入邀请码的框
	private ImageView iv_inviteClear;// 清除

	private String token, userId, loginName;
	private String inviteCode;
	private String identity;// 判断身份
	/**
	 * Holds the parsed reply of the most recent submission.
	 */
	private MyInfoEntity parseInviteCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invite_code);
		identity = SharePreferenceUtil.getIdentity(this);
		// 布局初始化
		initWidget();
		if (identity.equals("driver")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.title_bg));
			btn_inviteCode.setBackgroundResource(R.drawable.btn_press_bg);
		} else if (identity.equals("ownerGoods")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
			btn_inviteCode.setBackgroundResource(R.drawable.btn_press_bg_orange);
		}
		token = SharePreferenceUtil.getSharedUserInfo(this).getToken();
		userId = SharePreferenceUtil.getSharedUserInfo(this).getUserId();
		loginName = SharePreferenceUtil.getSharedUserInfo(this).getLoginName();
		KApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化
	 */
	private void initWidget() {
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);
		btn_inviteCode = (Button) findViewById(R.id.btn_inviteCode);
		et_inviteCode = (EditText) findViewById(R.id.et_inviteCode);
		iv_inviteClear = (ImageView) findViewById(R.id.iv_inviteClear);

		iv_wlpAdd.setVisibility(View.GONE);
		tv_wlpTitle.setText(R.string.set_wlp_invite);

		iv_wlpBack.setOnClickListener(this);
		iv_inviteClear.setOnClickListener(this);
		btn_inviteCode.setOnClickListener(this);
	}

	private void uploadInvite() {
		// The text is sent as typed, with no trimming; an empty field is submitted as an empty
		// code.
		inviteCode = et_inviteCode.getText().toString();
		MyInfoEntity inviteCodeEntity = new MyInfoEntity(token, userId,
				loginName, inviteCode, "", "", "");
		String jsonInviteVode = MyUtil.createJsonString(inviteCodeEntity);
		// If encryption throws, the trace is printed and the post below still runs with this value
		// left null.
		String aesInviteCode = null;
		try {
			aesInviteCode = MyUtil.aes(jsonInviteVode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncHttpClient clientInviteCode = new AsyncHttpClient();
		// 设置Header
		clientInviteCode.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		// 添加证书
		clientInviteCode.setSSLSocketFactory(MyUtil
				.getSocketFactory(InviteCodeActivity.this));
		RequestParams paramsInviteCode = new RequestParams();
		paramsInviteCode.put("info", aesInviteCode);
		clientInviteCode.post(ConfigUtil.ACTION_SUBMIT_INVITE_CODE, paramsInviteCode,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String returnInviteCode = new String(responseBody);
						// An empty body is ignored: no toast is shown and the screen stays open.
						if (returnInviteCode == null
								|| "".equals(returnInviteCode)) {
						} else {
							parseInviteCode = ParseUtil
									.parseMyInfo(returnInviteCode);
							if (parseInviteCode.getCode().equals("0")) {
								// finish() only schedules closing, so saveInvite on the next line
								// still runs and stores the accepted code locally.
								finish();
								SharePreferenceUtil.saveInvite(
										InviteCodeActivity.this, inviteCode);
							} else if (parseInviteCode.getCode().equals("1")
									|| parseInviteCode.getCode().equals("8")
									|| parseInviteCode.getCode().equals("9")) {
								// 登录失效，重新登录
								startActivity(new Intent(
										InviteCodeActivity.this,
										LoginActivity.class));
								// Shows the server's error text alongside opening the login
								// screen, then this screen closes so back does not return to it.
								MyUtil.showToastString(
										InviteCodeActivity.this,
										parseInviteCode.getErrorCode());
								InviteCodeActivity.this.finish();
							} else {
								MyUtil.showToastString(
										InviteCodeActivity.this,
										parseInviteCode.getErrorCode());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						MyUtil.showToastIntentFail(InviteCodeActivity.this);
					}
				});
	}

	@Override
	public void onClick(View view) {
		// Clicks for which MyUtil.isFastClick returns true are dropped for all three views, which
		// guards against double submission.
		if (!MyUtil.isFastClick()) {
			switch (view.getId()) {
			case R.id.iv_wlpBack: {
				finish();
				break;
			}
			case R.id.iv_inviteClear: {
				et_inviteCode.setText("");
				break;
			}
			case R.id.btn_inviteCode: {
				uploadInvite();
				break;
			}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so Umeng records the time spent on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
