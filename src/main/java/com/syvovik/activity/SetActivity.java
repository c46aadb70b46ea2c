/*
 * Shows the account settings screen: three on/off switches (SMS, news pushes, voice), the user's
 * invite code, a download QR code, help and service pages, version checking and logout. On
 * creation it loads the switch states and the invite code from the server. Each request sends the
 * user's token, id and login name as JSON, encrypted by MyUtil.aes and posted in one "info" form
 * field. Switch taps flip the image and flag at once, then upload all three states together.
 * Server code "0" means success, and codes "1", "8" or "9" send the user to LoginActivity and
 * close this screen.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.SpeechUtility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.syvovik.activity.R;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.MyInfoEntity;
import com.syvovik.service.DownloadService;
import com.syvovik.util.ConfigUtil;
import com.syvovik.util.CreateCodeUtil;
import com.syvovik.util.HttpDownload;
import com.syvovik.util.KApplication;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.SharePreferenceUtil;
import com.syvovik.util.VoiceUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends Activity implements View.OnClickListener {

	private ImageView iv_wlpBack, iv_wlpAdd, iv_setWlpVoice, iv_setWlpNews,
			iv_setWlpSms,iv_setWlpInviteRight;
	/**
	 * The flags mirror which switch image is shown, and onClick reads them to decide which way a
	 * tap turns the switch; initSetState overwrites them from the server's reply.
	 */
	private boolean flagVoice = false, flagNews = true, flagSms = false;
	private TextView tv_wlpTitle,tv_setWlpInviteNumber;
	private String identity,content;
	private RelativeLayout rl_setWlpHelp,rl_setWlpOpinion,rl_setWlpInvite,rl_setWlpVersion,rl_setWlpService,rl_setWlpDownload;
	private Button btn_setWlpExit;
	private RelativeLayout rl_wlpTitle;
	private String token,userId,loginName;
	private TextView tv_setWlpVesionNumber;
	private MyInfoEntity parseSet;
	/**
	 * sms, information and voice hold the server's "0"/"1" strings; uploadSet always sends all
	 * three, so each must be set before any switch is tapped. parseInviteCode is reused by
	 * createCodeSet for the QR link.
	 */
	private String sms, information, voice,parseInviteCode;
	/**
	 * Values of Message.what passed from the update-download thread to handler.
	 */
	private static final int SUCCESS = 1;
	private static final int FAIL = 2;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android rejects the call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_set);
		identity = SharePreferenceUtil.getIdentity(SetActivity.this);
		initWidget();
		// Only "driver" and "ownerGoods" restyle the title bar and exit button; any other identity
		// keeps the layout's default colours.
		if (identity.equals("driver")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.title_bg));
			btn_setWlpExit.setBackgroundResource(R.drawable.btn_press_bg);
		} else if (identity.equals("ownerGoods")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
			btn_setWlpExit.setBackgroundResource(R.drawable.btn_press_bg_orange);
		}
		// These fields are filled after initWidget has already called getSetState, which is why
		// getSetState reads its own copies from preferences instead of using them.
		token = SharePreferenceUtil.getSharedUserInfo(SetActivity.this)
				.getToken();
		userId = SharePreferenceUtil.getSharedUserInfo(SetActivity.this)
				.getUserId();
		loginName = SharePreferenceUtil.getSharedUserInfo(SetActivity.this)
				.getLoginName();
		// inviteCode uses the token, userId and loginName fields, so it must run after they are
		// assigned.
		inviteCode();
		KApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetches the invite code again on return, so a code entered in InviteCodeActivity shows
		// up here.
		inviteCode();
	}

	//初始化控件
	private void initWidget() {
		iv_wlpBack = (ImageView) this.findViewById(R.id.iv_wlpBack);
		tv_wlpTitle = (TextView) this.findViewById(R.id.tv_wlpTitle);
		iv_wlpAdd = (ImageView) this.findViewById(R.id.iv_wlpAdd);
		rl_wlpTitle = (RelativeLayout) this.findViewById(R.id.rl_wlpTitle);
		iv_setWlpVoice = (ImageView) findViewById(R.id.iv_setWlpVoice);
		iv_setWlpNews = (ImageView) findViewById(R.id.iv_setWlpNews);
		iv_setWlpSms = (ImageView) findViewById(R.id.iv_setWlpSms);
		rl_setWlpHelp = (RelativeLayout) findViewById(R.id.rl_setWlpHelp);
		rl_setWlpOpinion = (RelativeLayout) findViewById(R.id.rl_setWlpOpinion);
		rl_setWlpVersion = (RelativeLayout) findViewById(R.id.rl_setWlpVersion);
		rl_setWlpInvite  = (RelativeLayout) findViewById(R.id.rl_setWlpInvite);
		tv_setWlpVesionNumber = (TextView) findViewById(R.id.tv_setWlpVesionNumber);
		btn_setWlpExit = (Button) findViewById(R.id.btn_setWlpExit);
		tv_setWlpInviteNumber = (TextView) findViewById(R.id.tv_setWlpInviteNumber);
		iv_setWlpInviteRight = (ImageView) findViewById(R.id.iv_setWlpInviteRight);
		rl_setWlpService = (RelativeLayout) findViewById(R.id.rl_setWlpService);
		rl_setWlpDownload =(RelativeLayout) findViewById(R.id.rl_setWlpDownload);
		// 加载标题栏
		iv_wlpAdd.setVisibility(View.GONE);
		tv_wlpTitle.setText(R.string.my_set);
		// 初始化语音对象
		SpeechUtility.createUtility(SetActivity.this,
				"appid=YOUR_IFLYTEK_APP_ID");
		// 获取设置状态
		getSetState();
		iv_wlpBack.setOnClickListener(this);
		iv_setWlpVoice.setOnClickListener(this);
		iv_setWlpNews.setOnClickListener(this);
		iv_setWlpSms.setOnClickListener(this);
		rl_setWlpHelp.setOnClickListener(this);
		rl_setWlpOpinion.setOnClickListener(this);
		rl_setWlpInvite.setOnClickListener(this);
		rl_setWlpVersion.setOnClickListener(this);
		btn_setWlpExit.setOnClickListener(this);
		rl_setWlpService.setOnClickListener(this);
		rl_setWlpDownload.setOnClickListener(this);
		tv_setWlpVesionNumber.setText("V" + MyUtil.getAppVersionName(SetActivity.this));
	}
	
	//获取手机的三个设置状态
	private void getSetState(){
		String token = SharePreferenceUtil.getSharedUserInfo(
				SetActivity.this).getToken();
		String userId = SharePreferenceUtil.getSharedUserInfo(
				SetActivity.this).getUserId();
		String loginName = SharePreferenceUtil.getSharedUserInfo(
				SetActivity.this).getLoginName();
		// If MyUtil.aes throws, the trace is printed and the request is still posted, with a null
		// "info" value.
		GoodsEntity setState = new GoodsEntity(token, userId, loginName);
		String jsonSetState = MyUtil.createJsonString(setState);
		String aesSetState = null;
		try {
			aesSetState = MyUtil.aes(jsonSetState);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncHttpClient clientSetState = new AsyncHttpClient();
		clientSetState.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		clientSetState.setSSLSocketFactory(MyUtil
				.getSocketFactory(SetActivity.this));
		RequestParams paramsSetState = new RequestParams();
		paramsSetState.put("info", aesSetState);
		clientSetState.post(ConfigUtil.ACTION_SET_STATE, paramsSetState,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable throwable) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String returnLogo = new String(responseBody);
						if (returnLogo != null && !"".equals(returnLogo)) {
							MyInfoEntity parseSetState = ParseUtil
									.parseMyInfo(returnLogo);
							// Code "0" fills the three state fields. The switches are redrawn only
							// when the information value is non-empty, but all three values are
							// saved to preferences either way.
							if (parseSetState.getCode().equals("0")) {
								sms = parseSetState.getSmsStatus();
								information = parseSetState
										.getInformationStatus();
								voice = parseSetState.getVoiceStatus();
							    if (information != null && !"".equals(information)){
									initSetState(sms, information, voice);
								   }
							    SharePreferenceUtil.saveSetState(SetActivity.this, sms,information,voice);
							} else if(parseSetState.getCode()
									.equals("1") || parseSetState.getCode().equals("8") || parseSetState.getCode().equals("9")){
							    startActivity(new Intent(SetActivity.this, LoginActivity.class));
							    MyUtil.showToastString(SetActivity.this, parseSetState.getErrorCode());
							    finish();
				              }
							}
						}
					});
	}
	
	//初始化设置状态
	private void initSetState(String sms,String information,String voice){
		// 初始化短信设置
		flagSms = sms.equals("1");
		if (sms.equals("0")) {
			iv_setWlpSms.setBackgroundResource(R.drawable.close);
		} else if (sms.equals("1")) {
			iv_setWlpSms.setBackgroundResource(R.drawable.open);
		}
		// 初始化资讯设置
		flagNews = information.equals("1");
		if (information.equals("0")) {
			iv_setWlpNews.setBackgroundResource(R.drawable.close);
		} else if (information.equals("1")) {
			iv_setWlpNews.setBackgroundResource(R.drawable.open);
			// 开启信鸽
	        XGPushManager.registerPush(this,new XGIOperateCallback() {
		    @Override
		    public void onSuccess(Object data, int flag) {
			    Log.d("TPush", "注册成功1，设备token为：" + data);
		    }
		    @Override
		    public void onFail(Object data, int errCode, String msg) {
			    Log.d("TPush", "注册失败1，错误码：" + errCode + ",错误信息：" + msg);
		    }
	        });
		}
		// 初始化语音设置
		flagVoice = voice.equals("1");
		if (voice.equals("0")) {
			iv_setWlpVoice.setBackgroundResource(R.drawable.close);
		} else if (voice.equals("1")) {
			iv_setWlpVoice.setBackgroundResource(R.drawable.open);
		}
	}
	
	//邀请码
	private void inviteCode(){
		// Same request shape as getSetState, sent to the invite-code endpoint.
		GoodsEntity inviteCode = new GoodsEntity(token, userId, loginName);
		String jsonInviteCode = MyUtil.createJsonString(inviteCode);
		String aesInviteCode = null;
		try {
			aesInviteCode = MyUtil.aes(jsonInviteCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncHttpClient clientSet = new AsyncHttpClient();
		clientSet.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		clientSet.setSSLSocketFactory(MyUtil
				.getSocketFactory(SetActivity.this));
		RequestParams paramsSet = new RequestParams();
		paramsSet.put("info", aesInviteCode);
		clientSet.post(ConfigUtil.ACTION_INVITE_CODE, paramsSet,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String returnSet = new String(responseBody);
						if (returnSet != null && !"".equals(returnSet)) {
							parseSet = ParseUtil.parseMyInfo(returnSet);
							if (parseSet.getCode().equals("0")) {
								parseInviteCode = parseSet.getRecommendCode();
								// With a code on record, the code is shown, the arrow hidden and
								// the row disabled, so the invite screen can't be opened again.
								// With no code, the arrow returns and the row becomes clickable.
								if(parseInviteCode != null && !"".equals(parseInviteCode)){
									tv_setWlpInviteNumber.setVisibility(View.VISIBLE);
									iv_setWlpInviteRight.setVisibility(View.GONE);
									rl_setWlpInvite.setEnabled(false);
									tv_setWlpInviteNumber.setText(parseInviteCode);
							    }else {
							    	tv_setWlpInviteNumber.setVisibility(View.GONE);
							    	iv_setWlpInviteRight.setVisibility(View.VISIBLE);
							    	rl_setWlpInvite.setEnabled(true);
							    }
							} else if(parseSet.getCode()
					              .equals("1") || parseSet.getCode().equals("8") || parseSet.getCode().equals("9")){
						        startActivity(new Intent(SetActivity.this, LoginActivity.class));
						        MyUtil.showToastString(SetActivity.this, parseSet.getErrorCode());
						        finish();
			               }else MyUtil.showToastString(SetActivity.this, parseSet.getErrorCode());
								
							}
						}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable throwable) {
						MyUtil.showToastIntentFail(SetActivity.this);
					}
					});
	}
	
	//上传设置状态
	private void uploadSet(String smaState,String informationState,String voiceState) {
		// The parameters go in the request, but on success the images are redrawn from the fields
		// sms, information and voice. onClick has already set those fields to the same values.
		MyInfoEntity setUpLoad = new MyInfoEntity(token, userId, loginName,
				smaState, informationState, voiceState);
		String jsonSetUpload = MyUtil.createJsonString(setUpLoad);
		String aesSetUpload = null;
		try {
			aesSetUpload = MyUtil.aes(jsonSetUpload);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncHttpClient clientSetUpload = new AsyncHttpClient();
		clientSetUpload.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		clientSetUpload.setSSLSocketFactory(MyUtil
				.getSocketFactory(SetActivity.this));
		RequestParams paramsSetUpload = new RequestParams();
		paramsSetUpload.put("info", aesSetUpload);
		clientSetUpload.post(ConfigUtil.ACTION_SET, paramsSetUpload,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String returnSet = new String(responseBody);
						if (returnSet != null && !"".equals(returnSet)) {
							GoodsEntity parseSet = ParseUtil
									.parseGoods(returnSet);
							// The images were already flipped in onClick, so on success this only
							// redraws them. On failure nothing is rolled back: the switch stays
							// flipped locally and a toast appears.
							if (parseSet.getCode().equals("0")) {
								// 初始化短信设置
								if ("0".equals(sms)) {
									iv_setWlpSms
											.setBackgroundResource(R.drawable.close);
								} else if ("1".equals(sms)) {
									iv_setWlpSms
											.setBackgroundResource(R.drawable.open);
								}
								// 初始化资讯设置
								if ("0".equals(information)) {
									iv_setWlpNews
											.setBackgroundResource(R.drawable.close);
								} else if ("1".equals(information)) {
									iv_setWlpNews
											.setBackgroundResource(R.drawable.open);
								}
								// 初始化语音设置
								if ("0".equals(voice)) {
									iv_setWlpVoice
											.setBackgroundResource(R.drawable.close);
								} else if ("1".equals(voice)) {
									iv_setWlpVoice
											.setBackgroundResource(R.drawable.open);
								}
							} else if(parseSet.getCode()
					              .equals("1") || parseSet.getCode().equals("8") || parseSet.getCode().equals("9")){
						        startActivity(new Intent(SetActivity.this, LoginActivity.class));
						        MyUtil.showToastString(SetActivity.this, parseSet.getErrorCode());
						        finish();
			               }else MyUtil.showToastString(SetActivity.this, parseSet.getErrorCode());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable throwable) {
						MyUtil.showToastIntentFail(SetActivity.this);
					}
				});
	}
	
	@Override
	public void onClick(View view) {
		// Every tap first passes MyUtil.isFastClick, so quick repeat taps are dropped before any
		// switch flips or screen opens.
		if (!MyUtil.isFastClick()) {
			switch (view.getId()) {
			// 返回
			case R.id.iv_wlpBack:
				finish();
				break;
			// 语音开关
			case R.id.iv_setWlpVoice:
				// The switch turns by the flag, not by the image: the image, flag and string
				// change at once, then the server is told.
				if (flagVoice) {
					iv_setWlpVoice.setBackgroundResource(R.drawable.close);
					flagVoice = false;
					voice = "0";
					uploadSet(sms, information, voice);
				} else {
					iv_setWlpVoice.setBackgroundResource(R.drawable.open);
					flagVoice = true;
					voice = "1";
					uploadSet(sms,information,voice);
					// 语音播报
					VoiceUtil.voice(SetActivity.this, "货运通，配货找车赚钱快");
				}
				break;
			// 资讯开关
			case R.id.iv_setWlpNews:
				if (flagNews) {
					iv_setWlpNews.setBackgroundResource(R.drawable.close);
					flagNews = false;
					information = "0";
					uploadSet(sms,information,voice);
					// 关闭信鸽
					XGPushManager.unregisterPush(getApplicationContext());
				} else {
					iv_setWlpNews.setBackgroundResource(R.drawable.open);
					flagNews = true;
					information = "1";
					uploadSet(sms,information,voice);
					// 开启信鸽
			        XGPushManager.registerPush(this,new XGIOperateCallback() {
				    @Override
				    public void onSuccess(Object data, int flag) {
					    Log.d("TPush", "注册成功，设备token为：" + data);
				    }
				    @Override
				    public void onFail(Object data, int errCode, String msg) {
					    Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
				    }
			        });
				}
				break;
			// 短信开关
			case R.id.iv_setWlpSms:
				if (flagSms) {
					iv_setWlpSms.setBackgroundResource(R.drawable.close);
					flagSms = false;
					sms = "0";
					uploadSet(sms,information,voice);
				} else {
					iv_setWlpSms.setBackgroundResource(R.drawable.open);
					flagSms = true;
					sms = "1";
					uploadSet(sms,information,voice);
				}
				break;
			// 物流帮助
			case R.id.rl_setWlpHelp:
				Intent intent = new Intent();
				intent.putExtra(ConfigUtil.KEY_WEBVIEW,
						ConfigUtil.WEBVIEW_TAG_HELP);
				intent.setClass(SetActivity.this, WLPWebView.class);
				startActivity(intent);
				break;
			// 客服电话
			case R.id.rl_setWlpService :
				Intent intent_service = new Intent();
				intent_service.putExtra(ConfigUtil.KEY_WEBVIEW, ConfigUtil.WEBVIEW_TAG_MIANZE);
				intent_service.setClass(SetActivity.this, WLPWebView.class);
				startActivity(intent_service);
				break;
			// 软件下载
			case R.id.rl_setWlpDownload :
				// The custom layout is set after show(), once the dialog's window exists, and the
				// QR image view is looked up inside that window.
				AlertDialog dialog = new AlertDialog.Builder(SetActivity.this).create();
				dialog.show();
				dialog.getWindow().setContentView(R.layout.download_app);
				ImageView iv_createCode = (ImageView) dialog.getWindow().findViewById(R.id.iv_createCode);
				createCodeSet(iv_createCode);
				break;
			// 邀请码
			case R.id.rl_setWlpInvite:
				startActivity(new Intent(SetActivity.this,InviteCodeActivity.class));
				break;
			// 版本更新
			case R.id.rl_setWlpVersion:
				update();
				break;
			// 退出登录
			case R.id.btn_setWlpExit:
				// Logging out is handled entirely by MyUtil.exitApp.
				MyUtil.exitApp(SetActivity.this);
				break;
			// 意见反馈
			case R.id.rl_setWlpOpinion:
				startActivity(new Intent(SetActivity.this,OpinionActivity.class));
				break;
			default:
				break;
			}
		}
	}
	
	//下载二维码
	private void createCodeSet(ImageView imageView){
		BitmapFactory.decodeResource(SetActivity.super.getResources(), R.drawable.ic_launcher);
		// With an invite code, the QR link carries it as the "code" query parameter; without one,
		// it points to the general page.
		if(parseInviteCode != null && !"".equals(parseInviteCode)){
			content = "http://www.freightapp.example/webpage/codereg/?code="+parseInviteCode;
		}else {
			content = "http://www.freightapp.example/w/index.html";
		}
	    Log.i("freightapp", "二维码---" + content);
		// The QR bitmap is built from content and shown in the dialog's image view.
		Bitmap bitmap = CreateCodeUtil.generateQRCode(content);
		imageView.setImageBitmap(bitmap);
	}
	
	/*****************************************************
	 * ************* 下面代码是版本更新时用到的 ***************
	 **************************************************** 
	 * */

	/**
	 * 从服务器获取更新信息
	 */
	private void downUpdateInfo() {
		// 启动一个线程
		new Thread() {
			// A single Message is created with the thread object and filled once in run().
			Message msg = new Message();

			public void run() {
				// 获取更信息
				String update_info = new HttpDownload().download(ConfigUtil.UPDATE_PATH);
				// HttpDownload reports failure by returning the string "error"; any other text is
				// passed on as the update JSON.
				if (update_info.equals("error")) {
					msg.what = FAIL;
					handler.sendMessage(msg);
				} else {
					msg.obj = update_info;
					msg.what = SUCCESS;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 解析从服务器得到的升级信息,并进行相应的操作...
	 */
	private void update() {
		// The handler must be assigned before downUpdateInfo starts the thread that uses it. It is
		// created on the main thread, so handleMessage runs there and may touch views.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					String update_json = (String) msg.obj;
					try {
						JSONObject jsonObject = new JSONObject(update_json);
						JSONObject js_result = jsonObject.getJSONObject("result");
						String version = js_result.getString("version");
						Log.i("freightapp", "版本----" + version + ",,,,"
								+ MyUtil.getAppVersionName(SetActivity.this));
						// 判断升级信息中的版本号与本地的版本号是否相同
						if (!version.equals(MyUtil.getAppVersionName(SetActivity.this))) {
							// 提示更新
							AlertDialog myDialog = new AlertDialog.Builder(
									SetActivity.this).create();
							// The prompt stays open on outside touches; only its two buttons close
							// it.
							myDialog.setCanceledOnTouchOutside(false);
							myDialog.show();
							myDialog.getWindow().setContentView(
									R.layout.dialog_update);
							myDialog.getWindow().findViewById(R.id.button_back)
									.setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													myDialog.dismiss();
												}
											});
							myDialog.getWindow().findViewById(R.id.button_ok)
									.setOnClickListener(
											new View.OnClickListener() {
												// 下载
												@Override
												public void onClick(View v) {
													// "OK" hands the download to DownloadService and
													// closes the prompt.
													Intent intent = new Intent(
															SetActivity.this,
															DownloadService.class);
													startService(intent);
													myDialog.dismiss();
												}
											});
							TextView tv_version = (TextView) myDialog
									.getWindow().findViewById(R.id.tv_version);
							tv_version.setText("软件版本："
									+ js_result.getString("version"));
							TextView tv_filesize = (TextView) myDialog
									.getWindow().findViewById(R.id.tv_filesize);
							tv_filesize
									.setText("文件大小："
											+ js_result.getString("filesize"));
							TextView tv_update_text = (TextView) myDialog
									.getWindow().findViewById(
											R.id.tv_update_text);
							tv_update_text.setText("更新内容：\n"
									+ js_result.getString("updatetext"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case FAIL:
					MyUtil.showToastIntentFail(SetActivity.this);
					break;
				default:
					break;
				}
			}
		};
		downUpdateInfo();
	}
	
	
	/*************************************************************
	 * ------------------------- 友盟数据统计 -------------------
	 *************************************************************
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics are told when the screen resumes and pauses, so time on this screen is
		// counted.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
