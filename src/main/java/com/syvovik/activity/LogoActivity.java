/*
 * Shows a splash logo that fades in while two encrypted POST requests run in the background, then
 * picks the next screen when the fade ends. getAd and getSetState each turn an entity into JSON,
 * encrypt it with MyUtil.aes and send it as the "info" form field through a client using MyUtil's
 * socket factory. Their callbacks only write results through SharePreferenceUtil or, for some ad
 * reply codes, leave for login. The animation listener reads the stored ad address when the fade
 * ends, so an ad saved after that moment only changes routing on a later launch.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.entity.MyInfoEntity;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.SharePreferenceUtil;
import com.syvovik.util.ConfigUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LogoActivity extends Activity {
	/**
	 * Fade length in milliseconds; it is also the time the ad reply has to arrive if it is to
	 * change routing on this launch.
	 */
	public static final int ANIMATION_TIME = 1000;
	private ImageView iv_logo;
	private GoodsInfoEntity parseGameAd;
	private List<GoodsInfoEntity> list_gameAd;
	private List<GoodsInfoEntity> list_addGameAd = new ArrayList<GoodsInfoEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android throws if it is
		// called once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logo);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		// Both requests start before the fade, so their replies can arrive while it runs; onCreate
		// does not wait for either of them.
		getAd();
		setAnimation(iv_logo);
		getSetState();

	}

	/**
	 * Sends the stored token, user id and login name, and only a reply whose code is "0" causes
	 * the returned sms, information and voice status values to be saved; failures and other codes
	 * save nothing.
	 */
	private void getSetState() {
		String token = SharePreferenceUtil.getSharedUserInfo(this).getToken();
		String userId = SharePreferenceUtil.getSharedUserInfo(this).getUserId();
		String loginName = SharePreferenceUtil.getSharedUserInfo(this)
				.getLoginName();
		GoodsEntity setState = new GoodsEntity(token, userId, loginName);
		String jsonSetState = MyUtil.createJsonString(setState);
		String aesSetState = null;
		try {
			// If encryption throws, aesSetState stays null and the request below is still sent
			// with that value.
			aesSetState = MyUtil.aes(jsonSetState);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncHttpClient clientSetState = new AsyncHttpClient();
		clientSetState.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		clientSetState.setSSLSocketFactory(MyUtil.getSocketFactory(this));
		RequestParams paramsSetState = new RequestParams();
		paramsSetState.put("info", aesSetState);
		clientSetState.post(ConfigUtil.ACTION_SET_STATE, paramsSetState,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The reply bytes are decoded with the platform default charset before
						// parsing.
						String returnLogo = new String(responseBody);
						if (returnLogo != null && !"".equals(returnLogo)) {
							MyInfoEntity parseSetState = ParseUtil
									.parseMyInfo(returnLogo);
							if (parseSetState.getCode().equals("0")) {
								String sms = parseSetState.getSmsStatus();
								String information = parseSetState
										.getInformationStatus();
								String voice = parseSetState.getVoiceStatus();
								SharePreferenceUtil.saveSetState(
										LogoActivity.this, sms, information,
										voice);
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * Requests ads with an entity built from "2" and branches on the code field of the parsed
	 * reply.
	 */
	private void getAd() {
		GoodsInfoEntity gameEntity = new GoodsInfoEntity("2");
		String jsonPage = MyUtil.createJsonString(gameEntity);
		String pageAes = null;
		try {
			pageAes = MyUtil.aes(jsonPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncHttpClient adClient = new AsyncHttpClient();
		adClient.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		adClient.setSSLSocketFactory(MyUtil.getSocketFactory(this));
		RequestParams adParams = new RequestParams();
		adParams.put("info", pageAes);
		adClient.post(ConfigUtil.ACTION_GETAD, adParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String returnAd = new String(responseBody);
						if (returnAd != null && !"".equals(returnAd)) {
							parseGameAd = ParseUtil.parseGoodsDetail(returnAd);
							if (parseGameAd.code.equals("0")) {
								// Every returned entry is appended to list_addGameAd, and the
								// first entry's adSrc is saved as the ad address that routing and
								// LogoAdActivity read.
								list_gameAd = parseGameAd.info.infolist;
								for (int i = 0; i < list_gameAd.size(); i++) {
									list_addGameAd.add(list_gameAd.get(i));
								}
								SharePreferenceUtil.saveAd(LogoActivity.this,
										list_addGameAd.get(0).adSrc);
							} else if (parseGameAd.code.equals("4")) {
								// 清除保存的广告
								SharedPreferences sharedPreferences = getSharedPreferences(
										"wlpAd", MODE_PRIVATE);
								SharedPreferences.Editor edit = sharedPreferences
										.edit();
								// commit() writes synchronously, so the cleared file is on disk
								// before this callback returns.
								edit.clear().commit();

							} else if (parseGameAd.code.equals("1")
									|| parseGameAd.code.equals("8")) {
								// Codes "1" and "8" show the server's errorCode, open login and
								// finish; because this activity is then finishing, onAnimationEnd
								// returns early and does not start a second screen.
								MyUtil.showToastString(LogoActivity.this,
										parseGameAd.errorCode);
								startActivity(new Intent(LogoActivity.this,
										LoginActivity.class));
								finish();
							} else {
								// Any other code only shows errorCode as a toast and leaves
								// routing to the animation.
								Toast.makeText(LogoActivity.this,
										parseGameAd.errorCode,
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

					}
				});
	}

	private void setAnimation(ImageView iv) {
		// Fades from 10% to full opacity; the listener is attached in the same call, before any
		// frame is drawn, so the end event still reaches it.
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setDuration(ANIMATION_TIME);
		iv.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (isFinishing()) {// 已去登录界面或已退出
					return;
				}
				// 有广告程序进入广告界面
				if (SharePreferenceUtil.getWlpAd(LogoActivity.this) != null
						&& !"".equals(SharePreferenceUtil
								.getWlpAd(LogoActivity.this))
						&& !SharePreferenceUtil.getWlpAd(LogoActivity.this)
								.equals("null")) {
					// An ad address counts only when it is non-null, non-empty and not the literal
					// text "null"; for example, a saved "null" string falls through to the login
					// check.
					startActivity(new Intent(LogoActivity.this,
							LogoAdActivity.class));
					LogoActivity.this.finish();
				} else {
					String loginTag = SharePreferenceUtil.getSharedUserInfo(
							LogoActivity.this).getUserId();
					// A user id of null, "" or "0" means not logged in and leads to LoginActivity;
					// any other id leads to MainActivity.
					if (loginTag == null || loginTag.equals("0")
							|| "".equals(loginTag)) {
						startActivity(new Intent(LogoActivity.this,
								LoginActivity.class));
						LogoActivity.this.finish();
					} else {
						startActivity(new Intent(LogoActivity.this,
								MainActivity.class));
						LogoActivity.this.finish();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, which needs onResume and onPause to be paired in each
		// activity.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
