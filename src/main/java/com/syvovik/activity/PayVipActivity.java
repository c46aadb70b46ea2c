/*
 * Runs the checkout screen for a driver membership, a company membership or a premium, and pays
 * either from the wallet or through WeChat Pay. onCreate reads the launch extras and initWidget
 * binds the views, loads the user's session and decides whether plans or the premium are shown.
 * The pay button fixes the label, the price and the deal code in fields, then branches on payType.
 * The wallet path opens a password dialog whose confirm button posts an encrypted request, while
 * the WeChat path posts for prepay parameters and hands them to the WeChat app.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.syvovik.entity.PayVipEntity;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.ProgressShow;
import com.syvovik.util.SharePreferenceUtil;
import com.syvovik.util.ConfigUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 支付Vip
 */
public class PayVipActivity extends Activity implements OnClickListener{
	private ImageView iv_wlpBack;
	private ImageView iv_wlpAdd;				//图片右边图标
	private RelativeLayout rl_payWallet;
	private RelativeLayout rl_payWechat;
	private TextView tv_wlpTitle;
	private Button btn_payVip;
	private TextView tv_payVipPhone;
	private LinearLayout ll_vipDriver;
	private LinearLayout ll_vipCompany;
	private ImageView iv_walletSelected;
	private ImageView iv_wechatSelected;
	private LinearLayout ll_vip;
	private LinearLayout ll_premium;
	private TextView tv_premiumMoney;
	/**
	 * phone, userId and token are read from shared preferences in initWidget and go into every
	 * payment request body.
	 */
	private String phone;
	private String userId;				//登录用户ID
	private PayVipEntity parseVip;		//vip解析实体
	private String token;
	/**
	 * Holds "vipdriver", "vipcompany" or "insurance"; the pay button picks its price branch from
	 * this value.
	 */
	private String vipType;				//vip类型
	/**
	 * Created in the wallet confirm handler before submitPayVip is called, then dismissed in that
	 * request's callbacks, so submitPayVip must not run before it is set.
	 */
	private ProgressDialog pdPay;		//支付提示
	IWXAPI api;
	private RelativeLayout rl_wlpTitle;
	private String identity;		//身份标识
	private String payType="wallet";		//默认为钱包支付
	/**
	 * vipTypeStr and vipTypeMoney are set on each pay tap and read again by the retry button of
	 * the wrong-password dialog to reopen the same payment.
	 */
	private String vipTypeStr;			//vip类型
	private String vipTypeMoney;		//vip类型金额
	private String whichPay;		//vip类型
	private String howmuch;		//保费的价钱
	private String orderNo;		//保费运单id
	/**
	 * For example, the driver plan sends "72000" and the company plan sends "360000".
	 */
	private String vipMoney;		//微信支付传入的金钱以分为单位
	private String vipName;		//会员名字
	private String dealObjectStr;		//微信支付交易类型 2:保费 5:司机会员 6:企业会员
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the framework rejects
		// the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_vip);
		//微信支付
		api=WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		//接收传过来的vip类型
		whichPay=(String) getIntent().getStringExtra("whichPay");
		//接收传过来的保费
		howmuch=(String) getIntent().getStringExtra("howmuch");
		//保费运单id
		orderNo=(String) getIntent().getStringExtra("orderNo");
		// initWidget reads whichPay with equals, so callers must always pass the "whichPay" extra.
		initWidget();
	}
	
	/**
	 * 
	 * 初始化控件
	 * */
	private void initWidget() {
		tv_wlpTitle=(TextView) findViewById(R.id.tv_wlpTitle);
		iv_wlpBack=(ImageView) findViewById(R.id.iv_wlpBack);
		iv_wlpAdd=(ImageView) findViewById(R.id.iv_wlpAdd);
		btn_payVip=(Button) findViewById(R.id.btn_payVip);
		tv_payVipPhone=(TextView) findViewById(R.id.tv_payVipPhone);
		ll_vipDriver=(LinearLayout) findViewById(R.id.ll_vipDriver);
		ll_vipCompany=(LinearLayout) findViewById(R.id.ll_vipCompany);
		rl_payWallet=(RelativeLayout) findViewById(R.id.rl_payWallet);
		rl_payWechat=(RelativeLayout) findViewById(R.id.rl_payWechat);
		iv_walletSelected=(ImageView) findViewById(R.id.iv_walletSelected);
		iv_wechatSelected=(ImageView) findViewById(R.id.iv_wechatSelected);
		ll_vip=(LinearLayout) findViewById(R.id.ll_vip);
		ll_premium=(LinearLayout) findViewById(R.id.ll_premium);
		tv_premiumMoney=(TextView) findViewById(R.id.tv_premiumMoney);
		rl_wlpTitle=(RelativeLayout) findViewById(R.id.rl_wlpTitle);
		//身份标识
		identity=SharePreferenceUtil.getIdentity(PayVipActivity.this);
		//获取手机号
		phone = SharePreferenceUtil.getSharedUserInfo(PayVipActivity.this).getLoginName();
		//获取登录用户id
		userId = SharePreferenceUtil.getSharedUserInfo(PayVipActivity.this).getUserId();
		//令牌
		token = SharePreferenceUtil.getSharedUserInfo(PayVipActivity.this).getToken();
		//根据不同用户身份显示不同背景颜色
		if(identity.equals("driver")){
			rl_wlpTitle.setBackgroundColor(getResources().getColor(R.color.title_bg));
			btn_payVip.setBackgroundResource(R.drawable.btn_press_bg);
		}else if(identity.equals("ownerGoods")){
			rl_wlpTitle.setBackgroundColor(getResources().getColor(R.color.car_user_orange));
			btn_payVip.setBackgroundResource(R.drawable.btn_press_bg_orange);
		}
		//默认选中司机vip
		ll_vipDriver.setBackgroundResource(R.drawable.vip_selected);
		ll_vipCompany.setBackgroundColor(getResources().getColor(R.color.goods_bg));
		//填值
		tv_payVipPhone.setText(phone);
		tv_wlpTitle.setText("开通会员");
		iv_wlpAdd.setVisibility(View.GONE);
		//保费的话显示保费部分
		tv_premiumMoney.setText(howmuch+"");
		//显示vip类型，或者保费
		if(whichPay.equals("vip")){
			vipType="vipdriver";
			ll_vip.setVisibility(View.VISIBLE);
			ll_premium.setVisibility(View.GONE);
		}else{
			vipType="insurance";
			ll_vip.setVisibility(View.GONE);
			ll_premium.setVisibility(View.VISIBLE);
		}
		btn_payVip.setOnClickListener(this);
		iv_wlpBack.setOnClickListener(this);
		rl_payWallet.setOnClickListener(this);
		rl_payWechat.setOnClickListener(this);
		ll_vipDriver.setOnClickListener(this);
		ll_vipCompany.setOnClickListener(this);
	}
	
	/** 
	 * 
	 * 钱包支付密码输入弹框
	 * */
	private void dialogPay(String vipType,final String money) {
		//支付dialog
		final Dialog dialog=new Dialog(PayVipActivity.this);
		//自定义dialog的布局，需要先去掉 标题栏
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog is shown before its content is set, and its child views are looked up only
		// after setContentView on its window.
		dialog.show();
		//填充dialog布局xml
		dialog.getWindow().setContentView(R.layout.dialog_pay);
		TextView tv_dialogVipType=(TextView) dialog.getWindow().findViewById(R.id.tv_dialogVipType);
		TextView tv_dialogVipMoney=(TextView) dialog.getWindow().findViewById(R.id.tv_dialogVipMoney);
		TextView tv_dialogVipPayCancel=(TextView) dialog.getWindow().findViewById(R.id.tv_dialogVipPayCancel);
		TextView tv_dialogVipPaySure=(TextView) dialog.getWindow().findViewById(R.id.tv_dialogVipPaySure);
		final EditText et_vipPwd=(EditText) dialog.getWindow().findViewById(R.id.et_vipPwd);
		tv_dialogVipType.setText(vipType);
		tv_dialogVipMoney.setText(money);
		tv_dialogVipPayCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//有dialog换掉
				if(dialog!=null && !"".equals(dialog)){
					dialog.dismiss();
				}
			}
		});
		tv_dialogVipPaySure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//支付显示
				pdPay = ProgressShow.progress(PayVipActivity.this,"正在进行支付，请稍后...");
				pdPay.setCanceledOnTouchOutside(false);
				pdPay.show();
				//有dialog换掉
				if(dialog!=null && !"".equals(dialog)){
					dialog.dismiss();
				}
				//根据金额不同，传入的金钱和交易类型不同
				if(money.equals("¥720")){
					submitPayVip("720", et_vipPwd.getText()+"","5",dialog);
				}else if(money.equals("¥3600")){
					submitPayVip("3600", et_vipPwd.getText()+"","6",dialog);
				}else{
					submitPayVip(howmuch, et_vipPwd.getText()+"","2",dialog);
				}
			}
		});
	}
	
	/**
	 * 
	 * 支付密码错误弹框
	 * */
	private void showPwsWrong() {
		final Dialog dialogWrong=new Dialog(PayVipActivity.this);
		//自定义dialog的布局，需要先去掉 标题栏
		dialogWrong.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The call dialog layout is reused here. Its two buttons are relabelled as retry and
		// forgot password.
		dialogWrong.show();
		//填充dialog布局xml
		dialogWrong.getWindow().setContentView(R.layout.dialog_call);
		TextView tv_dialogLowFifty=(TextView) dialogWrong.getWindow().findViewById(R.id.tv_dialogLowFifty);
		TextView tv_dialogCallCancel=(TextView) dialogWrong.getWindow().findViewById(R.id.tv_dialogCallCancel);
		TextView tv_dialogCallSure=(TextView) dialogWrong.getWindow().findViewById(R.id.tv_dialogCallSure);
		//填值
		tv_dialogLowFifty.setText("支付密码错误，请重试");
		tv_dialogCallCancel.setText("重试");
		tv_dialogCallSure.setText("忘记密码");
		tv_dialogCallCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(dialogWrong!=null && !"".equals(dialogWrong)){
					dialogWrong.dismiss();
				}
				// Retry reopens the password dialog with the label and price kept from the last
				// pay tap, but only while wallet payment is still selected.
				if(dialogWrong!=null && !"".equals(dialogWrong) && payType.equals("wallet")){
					dialogPay(vipTypeStr, vipTypeMoney);
				}
			}
		});
		tv_dialogCallSure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(dialogWrong!=null && !"".equals(dialogWrong)){
					dialogWrong.dismiss();
				}
				//跳往忘记支付密码
				Intent intentPayPwd=new Intent(PayVipActivity.this,ForgetVipPwdActivity.class);
				// The "payVip" extra tells ForgetVipPwdActivity which flow started it.
				intentPayPwd.putExtra("payVip","payVip");
				startActivity(intentPayPwd);
			}
		});
	}
	
	/**
	 * 
	 * 提交支付
	 * */
	private void submitPayVip(String money,String pwd,String vipType,final Dialog dialog) {
		//支付Entity
		PayVipEntity payVipEntity=new PayVipEntity(token,userId, phone,money, pwd,vipType,orderNo,"");
		//转换json字符串
		String jsonPayVip=MyUtil.createJsonString(payVipEntity);
		Log.i("syvovik", "vip发送--");
		//加密
		String aesPayVip=null;
		try {
			aesPayVip=MyUtil.aes(jsonPayVip);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncHttpClient clientPayVip=new AsyncHttpClient();
		RequestParams paramsPayVip=new RequestParams();
		paramsPayVip.put("info", aesPayVip);
		// The callback runs after the request completes. The progress dialog is dismissed in both
		// success and failure so the screen is not left blocked.
		clientPayVip.post(ConfigUtil.ACTION_GET_MONEY, paramsPayVip, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String returnPayVip=new String(responseBody);
				Log.i("syvovik", "vip接收--"+returnPayVip);
				//支付完了就不显示了
				pdPay.dismiss();
				//非空判断
				if(returnPayVip!=null && !"".equals(returnPayVip)){
					//解析数据
					parseVip=ParseUtil.parseVip(returnPayVip);
					// Code "0" means paid: the activity closes and a success toast is shown.
					if(parseVip.getCode().equals("0")){
						if(dialog!=null && !"".equals(dialog)){
							dialog.dismiss();
						}
						finish();
						MyUtil.showToastString(PayVipActivity.this, "恭喜您，支付成功");
					}else if(parseVip.getCode().equals("1100")){
						if(dialog!=null && !"".equals(dialog)){
							dialog.dismiss();
						}
						//支付密码错误
						showPwsWrong();
					}else if(parseVip.getCode().equals("1105")){
						if(dialog!=null && !"".equals(dialog)){
							dialog.dismiss();
						}
						//用户未设置支付密码
						AlertDialog.Builder builder = new AlertDialog.Builder(PayVipActivity.this);  
				        builder.setMessage(parseVip.getErrorCode()+"?");  
				        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {  
				            @Override  
				            public void onClick(DialogInterface dialog, int which) {  
				                Intent intentVip=new Intent(PayVipActivity.this,SetPwdActivity.class);
				                intentVip.putExtra("whichOne", "vip");
				                startActivity(intentVip);
				                finish();
				            }  
				        }).create();   
				        // Only the builder's second create() call is shown, after both buttons are
				        // attached.
				        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
				            @Override  
				            public void onClick(DialogInterface arg0, int arg1) {  
				            }  
				        }).create().show();  
					}else if(parseVip.getCode().equals("1") || parseVip.getCode().equals("8") || parseVip.getCode().equals("9")){
						//去登录
						startActivity(new Intent(PayVipActivity.this,LoginActivity.class));
						MyUtil.showToastString(PayVipActivity.this, parseVip.getErrorCode());
						finish();
					}else{
						MyUtil.showToastString(PayVipActivity.this, parseVip.getErrorCode());
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
				pdPay.dismiss();
			}
		});
	}

	/**
	 * 
	 * 点击事件
	 * */
	@Override
	public void onClick(View v) {
		// The two plan rows and the two payment rows each act as a pair. A tap stores the choice
		// and swaps which row of the pair is highlighted.
		switch (v.getId()) {
		case R.id.ll_vipDriver:
			vipType="vipdriver";
			ll_vipDriver.setBackgroundResource(R.drawable.vip_selected);
			ll_vipCompany.setBackgroundColor(getResources().getColor(R.color.goods_bg));
			break;
		case R.id.ll_vipCompany:
			vipType="vipcompany";
			ll_vipDriver.setBackgroundColor(getResources().getColor(R.color.goods_bg));
			ll_vipCompany.setBackgroundResource(R.drawable.vip_selected);
			break;
		case R.id.rl_payWallet:
			payType="wallet";
			iv_walletSelected.setBackgroundResource(R.drawable.selected_vip);
			iv_wechatSelected.setBackgroundResource(R.drawable.select_vip);
			break;
		case R.id.rl_payWechat:
			payType="wechat";
			iv_walletSelected.setBackgroundResource(R.drawable.select_vip);
			iv_wechatSelected.setBackgroundResource(R.drawable.selected_vip);
			break;
		case R.id.btn_payVip:
			Log.i("syvovik", "----"+vipType);
			//选择的是司机vip
			if(vipType.equals("vipdriver")){
				vipTypeStr="开通司机VIP";
				vipTypeMoney="¥720";
				vipMoney="72000";
				vipName="司机会员";
				dealObjectStr="5";
			}else if(vipType.equals("vipcompany")){		//选择的是企业vip
				vipTypeStr="开通企业VIP";
				vipTypeMoney="¥3600";
				vipMoney="360000";
				vipName="企业会员";
				dealObjectStr="6";
			}else{		//选择的是保费
				vipTypeStr="保险费用";
				vipTypeMoney="¥"+howmuch;
				// howmuch must parse as a decimal; for example "12.5" gives 12.5 × 100 = 1250.0,
				// and Math.round yields "1250" fen.
				vipMoney=String.valueOf(Math.round(Double.valueOf(howmuch)*100));
				vipName="保险费用";
				dealObjectStr="2";
			}
			//vip钱包支付
			if(payType.equals("wallet")){
				dialogPay(vipTypeStr,vipTypeMoney);
			}else{		//微信
				// The attach text joins single-quoted key/value pairs for the deal code, the user,
				// the login name and orderNo. For example, the driver plan gives
				// 'dealObject':'5',… and includes orderNo as well.
				String attachStr="'dealObject':'"+dealObjectStr+"','userId':'"+userId+"','loginName':'"
						+phone+"','orderNo':'"+orderNo+"'";
				// The WeChat request body is built with the seven-argument PayVipEntity
				// constructor and sent with the same JSON, encryption and "info" steps as the
				// wallet path.
				PayVipEntity wechatEntity=new PayVipEntity(token, userId, phone, attachStr, vipName,"203.0.113.123",vipMoney);
				//转换json字符串
				String jsonWeChat=MyUtil.createJsonString(wechatEntity);
				//加密
				String aesWeChat=null;
				try {
					aesWeChat=MyUtil.aes(jsonWeChat);
				} catch (Exception e) {
					e.printStackTrace();
				}
				AsyncHttpClient clientWeChat=new AsyncHttpClient();
				RequestParams paramsWeChat=new RequestParams();
				paramsWeChat.put("info", aesWeChat);
				clientWeChat.post(ConfigUtil.ACTION_VIP_WECHAT, paramsWeChat, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String returnPayVip=new String(responseBody);
						//判断
						if(ParseUtil.parseVip(returnPayVip).getCode().equals("0")){
							try{
					        	byte[] buf = responseBody;
								if (buf != null && buf.length > 0) {
									String content = new String(buf);
									Log.e("get server pay params:",content);
						            JSONObject json = new JSONObject(content);
						            // A body without "retcode" counts as valid prepay data, and
						            // each PayReq field is copied from the key of the same meaning
						            // in the response.
						            if(null != json && !json.has("retcode") ){
						            	PayReq req = new PayReq();
						            	req.appId			= json.getString("appid");
										req.partnerId		= json.getString("partnerid");
										req.prepayId		= json.getString("prepayid");
										req.nonceStr		= json.getString("noncestr");
										req.timeStamp		= json.getString("timestamp");
										req.packageValue	= json.getString("package");
										req.sign			= json.getString("sign");
										req.extData			= "app data"; // optional
										Toast.makeText(PayVipActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
										// sendReq passes the order to the WeChat app through the
										// api created in onCreate. The outcome is not handled in
										// this activity.
										api.sendReq(req);
						            }else{
						            	// When "retcode" is present, the server's "retmsg" is
						            	// shown; a parse or missing-key error is caught below and
						            	// its message is shown instead.
						            	Log.d("PAY_GET", "返回错误"+json.getString("retmsg"));
						            	Toast.makeText(PayVipActivity.this, "返回错误"+json.getString("retmsg"), Toast.LENGTH_SHORT).show();
						            }
								}else{
									Log.d("PAY_GET", "服务器请求错误");
									Toast.makeText(PayVipActivity.this, "服务器请求错误", Toast.LENGTH_SHORT).show();
								}
							}catch(Exception e){
								Log.e("PAY_GET", "异常："+e.getMessage());
					        	Toast.makeText(PayVipActivity.this, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}else{
							//微信支付失败
							MyUtil.showToastString(PayVipActivity.this, ParseUtil.parseVip(returnPayVip).getErrorCode());
						}
					}
					
					// A network failure on the WeChat request shows nothing.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
					}
				});
			}
			break;
		case R.id.iv_wlpBack:
			finish();
			break;
		default:
			break;
		}
	}
}
