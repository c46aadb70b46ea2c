/*
 * Lets the logged-in user rate and review another user for an order. A star rating, a tag chosen
 * in a RadioGroup and free text are collected through listener callbacks, checked on submit, then
 * sent as one AES-encrypted JSON field in a POST. onCreate must call initWidget before the styling
 * step, because the title bar and submit button are only looked up there. The token, login name,
 * user id, goodsUserId and orderId are read afterwards and used only when the comment is
 * submitted. commentStar and rb_comment stay null until the user touches those controls, and
 * onClick checks for this. The code in the server's reply decides whether the screen closes, a new
 * login is forced, or only the message is shown.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.syvovik.entity.CommentEntity;
import com.syvovik.util.KApplication;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.SharePreferenceUtil;
import com.syvovik.util.ConfigUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.apache.http.Header;

public class CommentActivity extends Activity implements View.OnClickListener,
		RatingBar.OnRatingBarChangeListener, RadioGroup.OnCheckedChangeListener, TextWatcher {

	private String identity;

	private ImageView iv_wlpBack, iv_wlpAdd;// ①
	private TextView tv_wlpTitle;// ①
	private RelativeLayout rl_wlpTitle;// ①
	
	private TextView tv_userComment;
	private Button btn_commentSubmit;
	private EditText et_commentWrite;
	private RatingBar rb_commentRatingBar;
	private RadioGroup rg_comment;
	/**
	 * Button checked in rg_comment. It is null until the first selection, which blocks submission.
	 */
	private RadioButton rb_comment;
	private TextView tv_commentNumner;

	private String token;
	private String loginName;//当前用户
	private String userId;//当前用户
	
	
	private String name;
	private String goodsUserId;
	private String orderId;//订单号
	
	
	/**
	 * Rating as text, e.g. 3.5 stars is stored as "3.5". It is null until the rating bar reports a
	 * change.
	 */
	private String commentStar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);

		// 获取身份
		identity = SharePreferenceUtil
				.getIdentity(CommentActivity.this);

		// Must come before the colour setup below, which uses rl_wlpTitle and btn_commentSubmit
		// found here.
		initWidget();

		if (identity.equals("driver")) {
			// 蓝色皮肤
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.title_bg));
			
			// button皮肤为蓝色
			btn_commentSubmit.setBackgroundResource(R.drawable.btn_press_bg);
		} else if (identity.equals("ownerGoods")) {
			// 橙色皮肤
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
			
			// button皮肤为橙色
			btn_commentSubmit
					.setBackgroundResource(R.drawable.btn_press_bg_orange);
		}


		// 登录用户
		token = SharePreferenceUtil.getSharedUserInfo(CommentActivity.this).getToken();
		loginName = SharePreferenceUtil.getSharedUserInfo(CommentActivity.this).getLoginName();
		userId = SharePreferenceUtil.getSharedUserInfo(CommentActivity.this).getUserId();

		// 用户信息
		goodsUserId = getIntent().getStringExtra("goodsUserId");
		
		//订单号
		orderId = getIntent().getStringExtra("orderId");
		
		
	}

	private void initWidget() {

		// ① 标题栏
		// 返回键
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);

		tv_userComment = (TextView) findViewById(R.id.tv_userComment);
		et_commentWrite = (EditText) findViewById(R.id.et_commentWrite);
		// 提交
		btn_commentSubmit = (Button) findViewById(R.id.btn_commentSubmit);
		rb_commentRatingBar = (RatingBar) findViewById(R.id.rb_commentRatingBar);
		rg_comment = (RadioGroup) findViewById(R.id.rg_comment);
		tv_commentNumner = (TextView) findViewById(R.id.tv_commentNumner);

		iv_wlpAdd.setVisibility(View.GONE);

		tv_wlpTitle.setText(R.string.comment_title);

		// ①返回键
		iv_wlpBack.setOnClickListener(this);
		// 提交
		btn_commentSubmit.setOnClickListener(this);
		// 星级计数
		rb_commentRatingBar.setOnRatingBarChangeListener(this);
		rg_comment.setOnCheckedChangeListener(this);
		// 字数统计
		et_commentWrite.addTextChangedListener(this);
		
		// The reviewed user's display name. It is shown here and later read back from this
		// TextView as the comment's name field.
		name = getIntent().getStringExtra("name");
		tv_userComment.setText(name);
	}

	// RatingBar监听事件
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Each change overwrites the stored text, so only the last rating is submitted.
		commentStar = String.valueOf(rating);
	}

	// RadioGroup监听事件
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Looks up the checked button by id and copies its label into the text box, replacing
		// anything the user typed. The text watcher then updates the remaining-count display.
		rb_comment = (RadioButton) findViewById(rg_comment
				.getCheckedRadioButtonId());
		et_commentWrite.setText(rb_comment.getText().toString());

	}

	/**
	 * 
	 * @Title: initCommentData
	 * @Description: 提交评论
	 */
	private void initCommentData() {

		String aesComment = null;
		String jsonComment;// json
		// 获取控件值
		String commnetName = tv_userComment.getText().toString();
		String commentContent = et_commentWrite.getText().toString();
		// 获取系统时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String time = formatter.format(curDate);
		
		// loginName fills two argument positions. The name and content come from the views at
		// submit time, so later edits to them are not sent.
		CommentEntity comment = new CommentEntity(token, loginName,
				goodsUserId, userId, loginName, "京A123456", commnetName,
				commentContent, commentStar, time,orderId);
		
		jsonComment = MyUtil.createJsonString(comment);
		
		try {
			aesComment = MyUtil.aes(jsonComment);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// AES加密后内容在请求实体的内容里面
		AsyncHttpClient clientComment = new AsyncHttpClient();
		clientComment.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
				// https情况
		clientComment.setSSLSocketFactory(MyUtil.getSocketFactory(this));
		RequestParams paramsComment = new RequestParams();
		paramsComment.put("info", aesComment);

		clientComment.post(ConfigUtil.ACTION_COMMENT, paramsComment,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// An empty body does nothing.
						String returnComment = new String(responseBody);
						if (returnComment != null
								&& !"".equals(returnComment)) {
							// Code "0" means success: the server's message is shown and the screen
							// closes.
							if (ParseUtil.parseGoods(returnComment).getCode()
									.equals("0")) {
								// 评论成功
								MyUtil.showToastString(
										CommentActivity.this,
										ParseUtil.parseGoods(returnComment)
												.getErrorCode());
								finish();

							} else if (ParseUtil.parseGoods(returnComment)
									.getCode().equals("1")
									|| ParseUtil.parseGoods(returnComment)
											.getCode().equals("8")
									|| ParseUtil.parseGoods(returnComment)
											.getCode().equals("9")) {
								MyUtil.showToastString(
										CommentActivity.this,
										ParseUtil.parseGoods(returnComment)
												.getErrorCode());
								KApplication.getInstance().exit();
								// 跳转登录
								startActivity(new Intent(CommentActivity.this,
										LoginActivity.class));
								finish();
							} else {
								// Any other code only shows the message and leaves the screen
								// open, so the user can submit again.
								MyUtil.showToastString(
										CommentActivity.this,
										ParseUtil.parseGoods(returnComment)
												.getErrorCode());
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A transport or HTTP failure shows a generic failure toast and keeps what
						// the user entered.
						MyUtil.showToastIntentFail(CommentActivity.this);
					}

				});

	}

	@Override
	public void onClick(View vComment) {
		if (MyUtil.isFastClick()) {
			// 短时间内按钮多次触发
		} else {
			switch (vComment.getId()) {
			case R.id.iv_wlpBack:
				// 返回
				finish();
				break;
				
			case R.id.btn_commentSubmit:
				// 提交
				if (commentStar == null || "".equals(commentStar)) {
					MyUtil.showToastString(this,
							"请进行星级评价");
				} else if (rb_comment == null
						|| rb_comment.getText().toString() == null
						|| "".equals(rb_comment.getText().toString())) {
					MyUtil.showToastString(this,
							"请选择评价标签");
				} else if (et_commentWrite.getText().toString() == null
						|| "".equals(et_commentWrite.getText().toString())) {
					MyUtil.showToastString(this,
							"请输入评论内容");
				} else {
					// 可以上传
					initCommentData();
				}

				break;

			default:
				break;
			}
		}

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

	// 字数统计
	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Required by TextWatcher; nothing needs to happen before a change.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Shows 150 minus the current length, e.g. 40 characters typed shows 110. The value is not
	 * clamped here.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 剩余可输入字数
		tv_commentNumner.setText(String.valueOf(
				150 - s.toString().length()));
	}
}
