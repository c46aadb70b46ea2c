/*
 * Lets the user type feedback, shows how many of 150 characters remain, and posts the text to the
 * server. onCreate colors the title bar and submit button by login type and reads the saved token,
 * user id and login name. onTextChanged updates the counter on each edit. A submit click with
 * non-empty text calls submitOpinion, which encrypts a JSON entity into the form field "info" and
 * posts it. Code 0 closes the screen with the server's message, codes 1, 8 and 9 send the user to
 * login, and other codes only show the message.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

// 物流派-意见与反馈Activity
public class OpinionActivity extends Activity implements View.OnClickListener,
		TextWatcher {

	private ImageView iv_wlpBack, iv_wlpAdd; // 返回,添加
	private TextView tv_wlpTitle, tv_opinionNum; // 标题,剩余字数
	private Button btn_ll_opinionSubmit; // 反馈意见
	private EditText et_opinionContent; // 意见内容
	private RelativeLayout rl_wlpTitle; // 标题栏背景
	private String identity; // 登录类型
	private MyInfoEntity parseOpinion; // 意见与反馈Entity
	private String token, userId, loginName; // 本地的token,userId,loginName

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无title
		setContentView(R.layout.activity_opinion);
		identity = SharePreferenceUtil.getIdentity(OpinionActivity.this); // 获取登录类型

		// initWidget must run first so that the title bar and submit button exist before their
		// colors are set below.
		initWidget();
		// 修改标题栏背景颜色
		if (identity.equals("driver")) { // 车主背景色
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.title_bg));
			btn_ll_opinionSubmit.setBackgroundResource(R.drawable.btn_press_bg);
		} else if (identity.equals("ownerGoods")) { // 货主背景色
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
			btn_ll_opinionSubmit
					.setBackgroundResource(R.drawable.btn_press_bg_orange);
		}
		
		// Read once here and reused by every submission made from this screen.
		token = SharePreferenceUtil.getSharedUserInfo(this).getToken();
		userId = SharePreferenceUtil.getSharedUserInfo(this).getUserId();
		loginName = SharePreferenceUtil.getSharedUserInfo(this).getLoginName();
		KApplication.getInstance().addActivity(this);
	}

	// 初始化控件
	private void initWidget() {
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);
		et_opinionContent = (EditText) findViewById(R.id.et_opinionContent);
		tv_opinionNum = (TextView) findViewById(R.id.tv_opinionNum);
		btn_ll_opinionSubmit = (Button) findViewById(R.id.btn_ll_opinionSubmit);
		iv_wlpAdd.setVisibility(View.GONE);
		tv_wlpTitle.setText(R.string.set_wlp_opinion); // 设置标题

		// 控件点击监听
		iv_wlpBack.setOnClickListener(this);
		btn_ll_opinionSubmit.setOnClickListener(this);
		et_opinionContent.addTextChangedListener(this);
	}

	/**
	 * Required by TextWatcher; only onTextChanged does any work.
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	// 输入框的字符监听，显示剩余字数
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str_opinionNum = s.toString();
		int num;
		// The count uses the whole current text, so typing, pasting and deleting all give the
		// right value; example: 40 characters give 150 - 40 = 110.
		num = 150 - str_opinionNum.length();
		tv_opinionNum.setText(String.valueOf(num));
	}

	// 我的->意见与反馈->输入反馈意见
	private void submitOpinion(String opinion) {
		// The last argument "1" goes with every submission, and the text is sent exactly as typed.
		MyInfoEntity opinionEntity = new MyInfoEntity(token, userId, loginName, opinion, "1");
		String jsonOpinion = MyUtil.createJsonString(opinionEntity);
		String aesOpinion = null;
		try {
			// If encryption throws, aesOpinion stays null and the post still runs.
			aesOpinion = MyUtil.aes(jsonOpinion); // 加密
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// No progress dialog is shown here, so the screen stays usable while the post is in
		// flight.
		AsyncHttpClient clientOpinion = new AsyncHttpClient();
		clientOpinion.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		clientOpinion.setSSLSocketFactory(MyUtil.getSocketFactory(this)); // 使用ssl通道
		RequestParams paramsOpinion = new RequestParams();
		paramsOpinion.put("info", aesOpinion);
		
		clientOpinion.post(ConfigUtil.ACTION_OPINION, paramsOpinion, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] result) {
				String returnOpinion = new String(result);
				// An empty reply is ignored without any message.
				if (returnOpinion != null && !"".equals(returnOpinion)) {
					parseOpinion = ParseUtil.parseMyInfo(returnOpinion);
					if (parseOpinion.getCode().equals("0")) {
						// On code 0 the screen closes and the server's message is then shown as a
						// toast.
						finish();
						MyUtil.showToastString(OpinionActivity.this,
								parseOpinion.getErrorCode());
					} else if (parseOpinion.getCode().equals("1")
							|| parseOpinion.getCode().equals("8")
							|| parseOpinion.getCode().equals("9")) {
						// Codes 1, 8 and 9 show the message, open the login screen and close this
						// one.
						MyUtil.showToastString(OpinionActivity.this,
								parseOpinion.getErrorCode());
						startActivity(new Intent(OpinionActivity.this,
								LoginActivity.class));
						finish();
					} else {
						MyUtil.showToastString(OpinionActivity.this,
								parseOpinion.getErrorCode());
					}
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// The typed text stays in the box after a failed post, so the user can submit
				// again.
				MyUtil.showToastIntentFail(OpinionActivity.this);
			}
		});
		
		
	}

	// 控件点击事件
	@Override
	public void onClick(View v) {
		if (!MyUtil.isFastClick()) {
			switch (v.getId()) {
			case R.id.btn_ll_opinionSubmit:
				// 输入框不为空，对内容判断
				if (et_opinionContent.getText().toString() != null
						&& !"".equals(et_opinionContent.getText().toString())) {
					submitOpinion(et_opinionContent.getText().toString()); // 进行意见与反馈提交
				} else {
					MyUtil.showToastString(OpinionActivity.this, "请填写意见与反馈的内容");
				}
				break;
			case R.id.iv_wlpBack:
				finish(); // 关闭当前界面
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		// 友盟统计
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics library can track this screen's
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the analytics session opened in onResume.
		MobclickAgent.onPause(this);

	}
}
