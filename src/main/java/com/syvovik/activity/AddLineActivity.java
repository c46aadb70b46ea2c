/*
 * Lets a signed-in user add one route by picking a departure and a destination, then posts it to
 * the server. onCreate reads the stored identity to colour the title bar and buttons, and caches
 * the token, login name and user id. onClick opens and closes the two picker panels, each filled
 * by MyUtil.initProvince. On save it turns the two chosen place names into ids through the asset
 * database, wraps them with the credentials in a LineEntity, serialises that to JSON, encrypts it
 * with MyUtil.aes and hands it to addLine, whose reply closes the screen, redirects to login or
 * shows the server's message.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.syvovik.db.ReadAssets;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.LineEntity;
import com.syvovik.util.DButil;
import com.syvovik.util.KApplication;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.ProgressShow;
import com.syvovik.util.SharePreferenceUtil;
import com.syvovik.util.ConfigUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**添加线路*/
public class AddLineActivity extends Activity implements View.OnClickListener {
	// 标题头部控件
	private ImageView iv_wlpBack, iv_wlpAdd;
	private TextView tv_wlpTitle;
	/**
	 * Credentials are read once in onCreate and sent with every add request; identity picks the
	 * colour scheme.
	 */
	private String token, loginName, userId, identity;
	/**
	 * Holds the last parsed server reply; addLine reads its code to decide what happens next.
	 */
	private LineEntity parseLine;
	private String type;
	/**
	 * Reused list of route entries; it is cleared on each save, so a request carries exactly one
	 * entry.
	 */
	private List<GoodsEntity> listInfo = new ArrayList<GoodsEntity>();
	private RelativeLayout rl_wlpTitle, rl_lineSelectS, rl_lineSelectE,
			rl_lineStart, rl_lineHint, rl_lineEnd;
	private TextView tv_lineSelectS, tv_lineSelectE;
	// 出发地与目的地
	private Button btn_fmLineSave, btn_lineNextStart, btn_lineNextEnd;
	private ImageView iv_lineS, iv_lineE;
	private ProgressDialog pdAddLine;
	private GridView gv_lineStart, gv_lineEnd;
	public LinearLayout ll_addPublishLine;
	//标记对号出现
	private boolean flagS=true,flagE=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_line);
		identity = SharePreferenceUtil.getIdentity(AddLineActivity.this);
		initWidget();
		// Only "driver" and "ownerGoods" restyle the screen; any other identity keeps the layout's
		// own colours.
		if (identity.equals("driver")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.title_bg));
			btn_fmLineSave.setBackgroundResource(R.drawable.btn_press_bg);
			btn_lineNextStart
					.setBackgroundResource(R.drawable.btn_press_bg);
			btn_lineNextEnd.setBackgroundResource(R.drawable.btn_press_bg);
		} else if (identity.equals("ownerGoods")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
			btn_fmLineSave
					.setBackgroundResource(R.drawable.btn_press_bg_orange);
			btn_lineNextStart
					.setBackgroundResource(R.drawable.btn_press_bg_orange);
			btn_lineNextEnd
					.setBackgroundResource(R.drawable.btn_press_bg_orange);
		}
		// 获取用户的token值，用于登录验证
		token = SharePreferenceUtil.getSharedUserInfo(AddLineActivity.this)
				.getToken();
		loginName = SharePreferenceUtil.getSharedUserInfo(
				AddLineActivity.this).getLoginName();
		userId = SharePreferenceUtil.getSharedUserInfo(AddLineActivity.this)
				.getUserId();
		// 将Activity加入到栈中
		KApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		iv_wlpBack = (ImageView) findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) findViewById(R.id.iv_wlpAdd);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);
		rl_lineSelectS = (RelativeLayout) findViewById(R.id.rl_lineSelectS);
		rl_lineSelectE = (RelativeLayout) findViewById(R.id.rl_lineSelectE);
		tv_lineSelectS = (TextView) findViewById(R.id.tv_lineSelectS);
		tv_lineSelectE = (TextView) findViewById(R.id.tv_lineSelectE);
		btn_fmLineSave = (Button) findViewById(R.id.btn_fmLineSave);
		rl_lineStart = (RelativeLayout) findViewById(R.id.rl_lineStart);
		rl_lineEnd = (RelativeLayout) findViewById(R.id.rl_lineEnd);
		rl_lineHint = (RelativeLayout) findViewById(R.id.rl_lineHint);
		btn_lineNextStart = (Button) findViewById(R.id.btn_lineNextStart);
		btn_lineNextEnd = (Button) findViewById(R.id.btn_lineNextEnd);
		iv_lineS = (ImageView) findViewById(R.id.iv_lineS);
		iv_lineE = (ImageView) findViewById(R.id.iv_lineE);
		gv_lineStart = (GridView) findViewById(R.id.gv_lineStart);
		gv_lineEnd = (GridView) findViewById(R.id.gv_lineEnd);

		// The shared title bar is reused here, so its add icon is hidden and only the back icon
		// gets a listener.
		tv_wlpTitle.setText("添加线路");
		iv_wlpAdd.setVisibility(View.GONE);
		iv_wlpBack.setOnClickListener(this);
		rl_lineSelectS.setOnClickListener(this);
		rl_lineSelectE.setOnClickListener(this);
		btn_lineNextStart.setOnClickListener(this);
		btn_lineNextEnd.setOnClickListener(this);
		btn_fmLineSave.setOnClickListener(this);
	}

	/**
	 * 添加线路请求
	 */
	private void addLine(String jsonLine) {
		// A new client is built per request, with a form-encoded UTF-8 header and the socket
		// factory from MyUtil for HTTPS.
		AsyncHttpClient clientLine = new AsyncHttpClient();
		clientLine.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		clientLine.setSSLSocketFactory(MyUtil
				.getSocketFactory(AddLineActivity.this));
		RequestParams paramsLine = new RequestParams();
		// The whole encrypted JSON travels in a single form field named info.
		paramsLine.put("info", jsonLine);
		clientLine.post(ConfigUtil.ACTION_ADD_LINE, paramsLine,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The dialog shown in onClick is dismissed first on both success and
						// failure, before the reply is examined.
						pdAddLine.dismiss();
						String returnLine = new String(responseBody);
						if (returnLine == null || "".equals(returnLine)) {

						} else {
							parseLine = ParseUtil.parseLine(returnLine);
							// Code "0" means the line was added and the screen closes. Codes "1",
							// "8" and "9" are treated as an expired login and send the user to
							// LoginActivity. Any other code only shows the server's error text and
							// keeps the screen open.
							if (parseLine.getCode().equals("0")) {
								finish();
							} else if (parseLine.getCode().equals("1")
									|| parseLine.getCode().equals("8")
									|| parseLine.getCode().equals("9")) {
								// 登录失效，跳转到登录页
								MyUtil.showToastString(AddLineActivity.this,
										parseLine.getErrorCode());
								startActivity(new Intent(
										AddLineActivity.this,
										LoginActivity.class));
								finish();
							} else {
								MyUtil.showToastString(AddLineActivity.this,
										parseLine.getErrorCode());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						pdAddLine.dismiss();
						MyUtil.showToastIntentFail(AddLineActivity.this);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Taps that MyUtil.isFastClick reports as too quick are dropped, so repeated rapid taps
		// are ignored.
		if (MyUtil.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_wlpBack:
			finish();
			break;
		// 出发地
		case R.id.rl_lineSelectS:
			type = "start";
			// The picker is prepared on every tap, before the toggle below decides whether its
			// panel is shown or hidden.
			MyUtil.initProvince(AddLineActivity.this, btn_lineNextStart,
					gv_lineStart, type, rl_lineStart, tv_lineSelectS,
					tv_lineSelectE, iv_lineS, iv_lineE, btn_fmLineSave,
					rl_lineHint, "yes", "");
			// flagS true means the panel is closed, and it closes only when both this flag and
			// MyUtil's static flag are false. First tap: flagS is true, so the else branch opens
			// the start panel and clears both flags. Second tap: both are false, so the panel
			// closes, the save button and hint come back, and flagS is true again. If MyUtil.flagS
			// has been set true in between, the tap opens the panel instead.
			if (!flagS && !MyUtil.flagS) {
				tv_lineSelectS.setTextColor(getResources().getColor(
						R.color.line_gray_text));
				iv_lineS.setBackgroundResource(R.drawable.right_next);
				rl_lineStart.setVisibility(View.GONE);
				rl_lineEnd.setVisibility(View.GONE);
				btn_fmLineSave.setVisibility(View.VISIBLE);
				rl_lineHint.setVisibility(View.VISIBLE);
				flagS = true;
			} else {
				tv_lineSelectS.setTextColor(getResources().getColor(
						R.color.black_text));
				iv_lineS.setBackgroundResource(R.drawable.down);
				tv_lineSelectE.setTextColor(getResources().getColor(
						R.color.line_gray_text));
				iv_lineE.setBackgroundResource(R.drawable.right_next);
				// Only one picker is visible at a time. While departure is open, the destination
				// panel, save button and hint are hidden, and flagE is reset so the next
				// destination tap opens its panel.
				rl_lineStart.setVisibility(View.VISIBLE);
				rl_lineEnd.setVisibility(View.GONE);
				btn_fmLineSave.setVisibility(View.GONE);
				rl_lineHint.setVisibility(View.GONE);
				flagS = false;
				MyUtil.flagS = false;
				flagE = true;
			}
			break;
		// 目的地
		case R.id.rl_lineSelectE:
			type = "end";
			MyUtil.initProvince(AddLineActivity.this, btn_lineNextEnd,
					gv_lineEnd, type, rl_lineEnd, tv_lineSelectS,
					tv_lineSelectE, iv_lineS, iv_lineE, btn_fmLineSave,
					rl_lineHint, "yes", "");
			// Mirrors the departure case, using flagE and MyUtil.flagE.
			if (!flagE && !MyUtil.flagE) {
				tv_lineSelectE.setTextColor(getResources().getColor(
						R.color.line_gray_text));
				iv_lineE.setBackgroundResource(R.drawable.right_next);
				rl_lineEnd.setVisibility(View.GONE);
				rl_lineStart.setVisibility(View.GONE);
				btn_fmLineSave.setVisibility(View.VISIBLE);
				rl_lineHint.setVisibility(View.VISIBLE);
				flagE = true;
			} else {
				tv_lineSelectE.setTextColor(getResources().getColor(
						R.color.black_text));
				iv_lineE.setBackgroundResource(R.drawable.down);
				tv_lineSelectS.setTextColor(getResources().getColor(
						R.color.line_gray_text));
				iv_lineS.setBackgroundResource(R.drawable.right_next);
				rl_lineEnd.setVisibility(View.VISIBLE);
				rl_lineStart.setVisibility(View.GONE);
				btn_fmLineSave.setVisibility(View.GONE);
				rl_lineHint.setVisibility(View.GONE);
				flagE = false;
				MyUtil.flagE = false;
				flagS = true;
			}
			break;
		//添加线路数据库条件
		case R.id.btn_fmLineSave:
			ReadAssets readAssets = new ReadAssets();
			// The row texts are the names picked in the panels. Each name is looked up twice in
			// the asset database, once with findCityIdByName and once with findAreaIdByName, and a
			// null or empty result becomes "0".
			String startProId = DButil.findCityIdByName(
					readAssets.openDatabase(AddLineActivity.this),
					tv_lineSelectS.getText().toString());
			String endProId = DButil.findCityIdByName(
					readAssets.openDatabase(AddLineActivity.this),
					tv_lineSelectE.getText().toString());
			String startCityId = DButil.findAreaIdByName(
					readAssets.openDatabase(AddLineActivity.this),
					tv_lineSelectS.getText().toString());
			String endCityId = DButil.findAreaIdByName(
					readAssets.openDatabase(AddLineActivity.this),
					tv_lineSelectE.getText().toString());
			if (startProId == null || "".equals(startProId)) {
				startProId = "0";
			}
			if (endProId == null || "".equals(endProId)) {
				endProId = "0";
			}
			if (startCityId == null || "".equals(startCityId)) {
				startCityId = "0";
			}
			if (endCityId == null || "".equals(endCityId)) {
				endCityId = "0";
			}
			listInfo.clear();
			// While a row still shows its prompt text, no place was picked, so a toast asks for it
			// and nothing is sent; the departure is checked first.
			if (tv_lineSelectS.getText().toString().equals("请选择出发地")) {
				MyUtil.showToastString(AddLineActivity.this, "请选择出发地");
			} else if (tv_lineSelectE.getText().toString()
					.equals("请选择目的地")) {
				MyUtil.showToastString(AddLineActivity.this, "请选择目的地");
			} else {
				pdAddLine = ProgressShow.progress(AddLineActivity.this, "正在添加线路...");
				pdAddLine.show();
				// The first two constructor arguments are fixed at "0"; the other four are the ids
				// found above.
				GoodsEntity lineCity = new GoodsEntity("0", "0", startProId,
						endProId, startCityId, endCityId);
				listInfo.add(lineCity);

				LineEntity lineEntity = new LineEntity(token, loginName,
						userId, listInfo);
				String jsonLine = MyUtil.createJsonString(lineEntity);
				Log.i("syvovik", "添加线路---");
				try {
					// The JSON is encrypted before posting; if MyUtil.aes or addLine throws, the
					// stack trace is printed.
					addLine(MyUtil.aes(jsonLine));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics session covers exactly the time this
		// screen is in front.
		MobclickAgent.onResume(AddLineActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(AddLineActivity.this);
	}
}
