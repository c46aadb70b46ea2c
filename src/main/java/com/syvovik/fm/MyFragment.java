/*
 * Builds the account page. It inflates the fm_my layout and fills in the login name, the approval
 * icons, the VIP badge and the title colour from values read through SharePreferenceUtil. Every
 * tap goes through one onClick switch, which opens another activity, a call dialog, the
 * identity-switch dialog, the share popup or the title-bar add popup. initData runs on create and
 * again on every resume: it first reads the stored state, then posts an AES-encrypted request
 * whose reply overwrites that state, so a refreshed reply shows up only at a later initData. Share
 * outcomes come back from ShareSDK as Messages passed through UIHandler to handleMessage.
 */
package com.syvovik.fm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;
import com.syvovik.activity.AddLineActivity;
import com.syvovik.activity.CaptureActivity;
import com.syvovik.activity.DriverPeccancyQuery;
import com.syvovik.activity.GameActivity;
import com.syvovik.activity.LoginActivity;
import com.syvovik.activity.MainActivity;
import com.syvovik.activity.MileageCalculateActivity;
import com.syvovik.activity.MyInfoWebViewActivity;
import com.syvovik.activity.MyOrderActivity;
import com.syvovik.activity.MyWalletActivity;
import com.syvovik.activity.OpinionActivity;
import com.syvovik.activity.R;
import com.syvovik.activity.SetActivity;
import com.syvovik.activity.ShipmentActivity;
import com.syvovik.activity.WLPWebView;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.MyInfoEntity;
import com.syvovik.entity.ShareModel;
import com.syvovik.util.ConfigUtil;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.SharePopupWindow;
import com.syvovik.util.SharePreferenceUtil;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * 我的
 */
public class MyFragment extends Fragment implements View.OnClickListener,PlatformActionListener,Handler.Callback{

	private ImageView iv_wlpBack,iv_wlpAdd;
	private TextView tv_wlpTitle,tv_identityChange;
	private RelativeLayout rl_wlpTitle,rl_fmMyWaybill,rl_fmMyTop,rl_fmMyWallet,rl_fmMyFind,rl_fmMyCount,rl_fmMyFriend,rl_fmMyChange,rl_fmMyService,rl_fmMySet,rl_fmMyGame;
	private TextView tv_fmMyTopPhone;
	private ImageView iv_fmMyApprove,iv_fmMyCompanyApprove,iv_fmMyCarApprove,iv_fmMyPersonalApprove;
	private LinearLayout ll_approveExplain;
	private ImageView iv_myVip;
	
	/**
	 * Session values copied from the stored user info by initData. initAuthState and inviteCode
	 * send them as the request body, and both depend on initData having run first.
	 */
	private String loginName,token,userId;
	/**
	 * Identity read fresh from preferences at each tap on the change row or the add button, and
	 * handed to the dialog or the popup.
	 */
	private String identityString;
	
	/**
	 * Holds the last parsed reply of the approval-state request. It is overwritten on each
	 * successful response.
	 */
	private GoodsEntity parseGoodsList;
	/**
	 * Title-bar add popup. showPopWindow builds and shows it only while this is null, and the
	 * iv_wlpAdd case resets it to null before each call. The row cases in onClick dismiss it, and
	 * they can only fire after it exists, because those rows live in its layout.
	 */
	private PopupWindow popWindow;
	
	/**
	 * Share window created anew on each tap of the friend row. handleMessage dismisses it once a
	 * share outcome arrives.
	 */
	private SharePopupWindow wlpShare;
	/**
	 * Invite code put into the share link. It is set from preferences or, asynchronously, by a
	 * successful inviteCode reply.
	 */
	private String parseInviteCode;
	/**
	 * Current identity as read by initData. The code compares it only against "driver" and
	 * "ownerGoods"; any other value leaves the title bar as the layout defines it.
	 */
	private String identity;
	
	private Button button;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so the returned view becomes the fragment's root and the
		// layout's root parameters are not applied against a container.
		View view_my = inflater.inflate(R.layout.fm_my, null);
		// ShareSDK is initialised here, before any tap can open the share window that relies on
		// it.
		ShareSDK.initSDK(getActivity());
		initWidget(view_my);
		initData();
		
		return view_my;
	}
	
	/**
	 * Looks up every view the page uses and registers this fragment as the click listener of each
	 * tappable one. That registration is what lets the single onClick switch serve the whole page.
	 */
	private void initWidget(View view){

		iv_wlpBack = (ImageView) view.findViewById(R.id.iv_wlpBack);
 	 	tv_wlpTitle = (TextView) view.findViewById(R.id.tv_wlpTitle);
 	 	iv_wlpAdd = (ImageView) view.findViewById(R.id.iv_wlpAdd);
 	 	
 	 	rl_wlpTitle = (RelativeLayout) view.findViewById(R.id.rl_wlpTitle);
 	 	rl_fmMyWaybill=(RelativeLayout) view.findViewById(R.id.rl_fmMyWaybill);
 	 	rl_fmMyTop = (RelativeLayout) view.findViewById(R.id.rl_fmMyTop);
 	 	rl_fmMyWallet = (RelativeLayout) view.findViewById(R.id.rl_fmMyWallet);
 	 	rl_fmMyFind = (RelativeLayout) view.findViewById(R.id.rl_fmMyFind);
 	 	rl_fmMyCount = (RelativeLayout) view.findViewById(R.id.rl_fmMyCount);
 	 	rl_fmMyFriend = (RelativeLayout) view.findViewById(R.id.rl_fmMyFriend);
 	 	rl_fmMyChange = (RelativeLayout) view.findViewById(R.id.rl_fmMyChange);
 	 	rl_fmMyService = (RelativeLayout) view.findViewById(R.id.rl_fmMyService);
 	 	rl_fmMySet = (RelativeLayout) view.findViewById(R.id.rl_fmMySet);
 	 	
 	 	tv_fmMyTopPhone = (TextView) view.findViewById(R.id.tv_fmMyTopPhone);
 	 	
 	 	iv_fmMyApprove = (ImageView) view.findViewById(R.id.iv_fmMyApprove);
 	 	iv_fmMyCompanyApprove= (ImageView) view.findViewById(R.id.iv_fmMyCompanyApprove);
 	 	iv_fmMyCarApprove = (ImageView) view.findViewById(R.id.iv_fmMyCarApprove);
 	 	iv_fmMyPersonalApprove = (ImageView) view.findViewById(R.id.iv_fmMyPersonalApprove);
 	 	tv_identityChange = (TextView) view.findViewById(R.id.tv_identityChange);
 	 	ll_approveExplain = (LinearLayout) view.findViewById(R.id.ll_approveExplain);
 	 	iv_myVip = (ImageView) view.findViewById(R.id.iv_myVip);
 	 	
 	 	rl_fmMyGame = (RelativeLayout) view.findViewById(R.id.rl_fmMyGame);
 	 	
 	 	// The back arrow is hidden because this page acts as a root tab, not a pushed screen.
 	 	iv_wlpBack.setVisibility(View.GONE);
 	 	tv_wlpTitle.setText(R.string.goods_bottom_my);
 	 	
 	 	iv_wlpAdd.setOnClickListener(this);
 	 	rl_fmMyTop.setOnClickListener(this);
 	 	rl_fmMyWaybill.setOnClickListener(this);
 	 	rl_fmMyWallet.setOnClickListener(this);
 	 	rl_fmMyFind.setOnClickListener(this);
 	 	rl_fmMyCount.setOnClickListener(this);
 	 	rl_fmMyFriend.setOnClickListener(this);
 	 	rl_fmMyService.setOnClickListener(this);
 	 	rl_fmMyChange.setOnClickListener(this);
 	 	rl_fmMySet.setOnClickListener(this);
 	 	ll_approveExplain.setOnClickListener(this);
 	 	iv_myVip.setOnClickListener(this);
 	 	rl_fmMyGame.setOnClickListener(this);
	}
	
	/**
	 * Refreshes the page from stored state. It runs from onCreateView and again from onResume, so
	 * on first display it runs twice and fires two approval-state requests.
	 */
	private void initData(){
		
		// All six approval and VIP values are read before initAuthState posts its request. The
		// icons below therefore show what was stored before this refresh; the reply only updates
		// preferences.
		String verified = SharePreferenceUtil.getApproveState(getActivity()).getVerified(); //个人认证
		String statusCode = SharePreferenceUtil.getApproveState(getActivity()).getStatusCode(); //车辆认证
		String coStatusCode = SharePreferenceUtil.getApproveState(getActivity()).getCoStatusCode(); //公司认证
		
		String peStatusCode = SharePreferenceUtil.getApproveState(getActivity()).getPeStatusCode();
		
		String peVip = SharePreferenceUtil.getApproveState(getActivity()).getPeVip();
		String coVip = SharePreferenceUtil.getApproveState(getActivity()).getCoVip();
		
		loginName = SharePreferenceUtil.getSharedUserInfo(getActivity()).getLoginName();
		token = SharePreferenceUtil.getSharedUserInfo(getActivity()).getToken();
		userId = SharePreferenceUtil.getSharedUserInfo(getActivity()).getUserId();
		
		// The stored identity must be non-null here, because equals is called on it directly.
		identity = SharePreferenceUtil.getIdentity(getActivity());
		Log.i("syvovik", "身份---"+identity);
		if (identity.equals("driver")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(R.color.title_bg));
			tv_identityChange.setText(R.string.my_owner_changg);
		}else if(identity.equals("ownerGoods")){
			rl_wlpTitle.setBackgroundColor(getResources().getColor(R.color.car_user_orange));
			tv_identityChange.setText(R.string.my_driver_change);
		}
		
		// Starts the network refresh of approval state. Its reply is written to preferences and is
		// not applied to these views.
		initAuthState();
		
		// verified "0" and "1" pick the two approve drawables; any other value keeps the current
		// background.
		if (verified.equals("0")) {
			iv_fmMyApprove.setBackgroundResource(R.drawable.fm_my_approve);
		}else if (verified.equals("1")) {
			iv_fmMyApprove.setBackgroundResource(R.drawable.approve);
		}
		
		// The same pattern is used for the car, company and personal icons: "0", "1" and "3"
		// select the gray drawable, "2" the coloured one, and any other code leaves the icon
		// unchanged.
		if (statusCode.equals("0") || statusCode.equals("1") || statusCode.equals("3")) {
			iv_fmMyCarApprove.setBackgroundResource(R.drawable.approve_car_gray);
		}else if(statusCode.equals("2")){
			iv_fmMyCarApprove.setBackgroundResource(R.drawable.approve_car);
		}
		
		if (coStatusCode.equals("0") || coStatusCode.equals("1") || coStatusCode.equals("3")) {
			iv_fmMyCompanyApprove.setBackgroundResource(R.drawable.approve_com_gray);
		}else if(coStatusCode.equals("2")){			
			iv_fmMyCompanyApprove.setBackgroundResource(R.drawable.approve_com);
		}
		
		if (peStatusCode.equals("0") || peStatusCode.equals("1") || peStatusCode.equals("3")) {
			iv_fmMyPersonalApprove.setBackgroundResource(R.drawable.identity_gray);
		}else if(peStatusCode.equals("2")){			
			iv_fmMyPersonalApprove.setBackgroundResource(R.drawable.identity);
		}

		// Only the four combinations of "0" and "1" across peVip and coVip set a badge. For
		// example, peVip "1" with coVip "0" selects driver_vip_color, while a value such as "2" in
		// either field matches no branch.
		if (peVip.equals("0") && coVip.equals("0")) {
			iv_myVip.setBackgroundResource(R.drawable.no_vip);
		}else if (peVip.equals("1") && coVip.equals("0")) {
			iv_myVip.setBackgroundResource(R.drawable.driver_vip_color);
		}else if (coVip.equals("1") && peVip.equals("0")) {
			iv_myVip.setBackgroundResource(R.drawable.goods_user_color);
		}else if (peVip.equals("1") && coVip.equals("1")) {
			iv_myVip.setBackgroundResource(R.drawable.all_vip);
		}
		
		tv_fmMyTopPhone.setText(loginName);
	}
	
	
	
	/**
	 * initData runs before super.onResume, so the page is refreshed each time the fragment becomes
	 * visible again, for example on returning from SetActivity.
	 */
	@Override
	public void onResume() {
		initData();
		super.onResume();
	}

	/**
	 * Serialises the session triple into JSON and AES-encrypts it. If encryption throws, the stack
	 * trace is printed and no request is sent.
	 */
	private void initAuthState(){
		GoodsEntity authState = new GoodsEntity(token, userId, loginName);
		String jsonAuth= MyUtil.createJsonString(authState);
		
		try {
			getAuthState(MyUtil.aes(jsonAuth));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the encrypted JSON as the form field "info" to the approval-state endpoint. The reply
	 * is handled asynchronously on the library's response handler.
	 */
	private void getAuthState(String jsonStr){
		AsyncHttpClient clientAuth = new AsyncHttpClient();
		clientAuth.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		// Uses the socket factory supplied by MyUtil for this request's HTTPS connection.
		clientAuth.setSSLSocketFactory(MyUtil.getSocketFactory(getActivity()));
    	RequestParams paramsAuth = new RequestParams();

    	paramsAuth.put("info", jsonStr);

    	clientAuth.post(ConfigUtil.ACTION_APPROVE_STATE, paramsAuth,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The response can arrive after the fragment has left its activity. Returning here
				// keeps the code below from calling preferences, toasts or startActivity with a
				// null context.
				if (getActivity() == null) return;
				
				String returnAuth = new String(responseBody);
				
				if (returnAuth != null && !"".equals(returnAuth)) {
					
					parseGoodsList = ParseUtil.parseGoods(returnAuth);
					
					// Reply codes are handled as follows: "0" saves the returned state; "1", "8"
					// and "9" open LoginActivity, toast the error and finish the host; "4" stores
					// a fixed default set; anything else only toasts the error.
					if (parseGoodsList.getCode().equals("0")) {
						
						// Keeps the first ten characters of each overdue time before saving. Each
						// string must be at least ten characters long, or substring throws.
						String coTimeDate = parseGoodsList.getCoVipOverdueTime().substring(0, 10);
					    String peTimeDate = parseGoodsList.getPeVipOverdueTime().substring(0, 10);
						
						SharePreferenceUtil.saveApproveState(getActivity(), parseGoodsList.getStatusCode(), parseGoodsList.getVerified(), parseGoodsList.getCoStatusCode(), parseGoodsList.getPeStatusCode(),
								parseGoodsList.getPeVip(), parseGoodsList.getCoVip(),peTimeDate,coTimeDate);
					}else if(parseGoodsList.getCode().equals("1") || parseGoodsList.getCode().equals("8") || parseGoodsList.getCode().equals("9")){
						// The login screen is started before the host activity is finished, so the
						// user lands on it.
						startActivity(new Intent(getActivity(), LoginActivity.class));
						MyUtil.showToastString(getActivity(), parseGoodsList.getErrorCode());
						getActivity().finish();
					}else if (parseGoodsList.getCode().equals("4")) {
						// Argument order follows the call above: statusCode "1", and verified,
						// coStatusCode, peStatusCode, both VIP flags and both dates all "0".
						SharePreferenceUtil.saveApproveState(getActivity(), "1", "0", "0", "0","0","0","0","0");
					}else {
						MyUtil.showToastString(getActivity(), parseGoodsList.getErrorCode());
					}
					
				}
			}
			// A failed request is ignored, so the previously stored approval state stays in place.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable throwable) {
				
			}
		});
	}
	
	/**
	 * Builds the add popup for the given identity and shows it near the top-right of the screen.
	 * Any open soft keyboard is closed first.
	 */
	private void showPopWindow(View parent,String identity) {
		
		// Hiding the keyboard needs the focused view's window token, so this runs only when a view
		// holds focus.
		if (getActivity().getCurrentFocus()!=null) {
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		// A new popup is built only when none is held. The iv_wlpAdd case clears the field first,
		// so every tap inflates a fresh one.
		if (popWindow == null) {
			
			LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.goods_add, null);
			
			popWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			popWindow.setFocusable(true);
			popWindow.setOutsideTouchable(true);
			// Together with setOutsideTouchable, the background drawable lets a touch outside the
			// popup or the back key close it.
			popWindow.setBackgroundDrawable(new BitmapDrawable());
			
			// The window is shown before its rows are looked up and wired; both refer to the same
			// inflated view, so the order does not matter.
			popWindow.showAtLocation(parent, Gravity.TOP|Gravity.RIGHT, 20, 150);
			
			LinearLayout ll_addOpinion = (LinearLayout) view.findViewById(R.id.ll_addOpinion);
			LinearLayout ll_addPublishRichScan = (LinearLayout) view.findViewById(R.id.ll_addPublishRichScan);
			LinearLayout ll_addPublishShipment = (LinearLayout) view.findViewById(R.id.ll_addPublishShipment);
			LinearLayout ll_addPublishLine = (LinearLayout) view.findViewById(R.id.ll_addPublishLine);
			LinearLayout ll_addService = (LinearLayout) view.findViewById(R.id.ll_addService);
			LinearLayout ll_addHelp = (LinearLayout) view.findViewById(R.id.ll_addHelp);
			
			// A driver sees "publish line" without "publish shipment", and ownerGoods the reverse.
			// Any other identity keeps the layout's default visibility for both rows.
			if (identity.equals("driver")) {
				ll_addPublishShipment.setVisibility(View.GONE);
				ll_addPublishLine.setVisibility(View.VISIBLE);
			}else if (identity.equals("ownerGoods")) {
				ll_addPublishShipment.setVisibility(View.VISIBLE);
				ll_addPublishLine.setVisibility(View.GONE);
			}
			
			ll_addOpinion.setOnClickListener(this);
			ll_addPublishRichScan.setOnClickListener(this);
			ll_addPublishShipment.setOnClickListener(this);
			ll_addPublishLine.setOnClickListener(this);
			ll_addService.setOnClickListener(this);
			ll_addHelp.setOnClickListener(this);
			
		}
	}
	
	/**
	 * Opens a confirm dialog that switches between "driver" and "ownerGoods". typeUser is the
	 * identity before the switch; any other value gets neither text and confirming does nothing
	 * except close the dialog.
	 */
	private void identityChange(Context context,final String typeUser){
		final AlertDialog dialogIdentity = new AlertDialog.Builder(context).create();

		// The custom layout is set only after show(), because AlertDialog installs its own content
		// when it is first shown and would replace an earlier setContentView.
		dialogIdentity.show();
		dialogIdentity.getWindow().setContentView(R.layout.dialog_identity_change);
		
		TextView tv_dialogIdentityTitle = (TextView) dialogIdentity.getWindow().findViewById(R.id.tv_dialogIdentityTitle);
		TextView tv_dialogIdentity = (TextView) dialogIdentity.getWindow().findViewById(R.id.tv_dialogIdentity);
		
		if (typeUser.equals("driver")) {
			tv_dialogIdentityTitle.setText("当前身份为车主");
			tv_dialogIdentity.setText("货主");
		}else if (typeUser.equals("ownerGoods")) {
			tv_dialogIdentityTitle.setText("当前身份为货主");
			tv_dialogIdentity.setText("车主");
		}
		
		dialogIdentity.getWindow().findViewById(R.id.tv_dialogIdentitySure).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On confirm, the opposite identity is saved, MainActivity is asked to show
				// fragment 1 with it, and this page's title text and colour are updated to match.
				if (!MyUtil.isFastClick()) {
					
					// The cast requires this fragment to be hosted by MainActivity.
					MainActivity showFragmenr = (MainActivity) getActivity();
					
					if (typeUser.equals("driver")) {
						SharePreferenceUtil.saveIdentity(getActivity(), "ownerGoods");
						showFragmenr.showFragment(1,"ownerGoods");
						tv_identityChange.setText(R.string.my_driver_change);
						rl_wlpTitle.setBackgroundColor(getActivity().getResources().getColor(R.color.car_user_orange));
					}else if (typeUser.equals("ownerGoods")) {
						SharePreferenceUtil.saveIdentity(getActivity(), "driver");
						showFragmenr.showFragment(1,"driver");
						tv_identityChange.setText(R.string.my_owner_changg);
						rl_wlpTitle.setBackgroundColor(getActivity().getResources().getColor(R.color.title_bg));
					}
					
					dialogIdentity.dismiss();
				}
			}
		});
		
		dialogIdentity.getWindow().findViewById(R.id.tv_dialogIdentityCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!MyUtil.isFastClick()) {
					dialogIdentity.dismiss();
				}
			}
		});
	}
	
	/**
	 * 设置添加屏幕的背景透明度
	 * @param bgAlpha
	 */
	private void backgroundAlpha(float bgAlpha){
		// Changes the alpha of the whole activity window, from 0.0 to 1.0. The share flow sets 0.5
		// to dim the page and poponDismissListener restores 1.0.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getActivity().getWindow().setAttributes(lp);
	}
	
	/**
	 * 邀请码返回数据
	 */
	private void inviteCode(){
		// Requests the user's recommend code. The request is built like the approval-state request
		// and posted to the invite-code endpoint.
		GoodsEntity inviteCode = new GoodsEntity(token, userId, loginName);
		String jsonInviteCode = MyUtil.createJsonString(inviteCode);
		// If encryption throws, the trace is printed and this stays null; the request is still
		// posted with that null as "info".
		String aesInviteCode = null;
		try {
			aesInviteCode = MyUtil.aes(jsonInviteCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	AsyncHttpClient clientSet = new AsyncHttpClient();
    	clientSet.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
    	clientSet.setSSLSocketFactory(MyUtil.getSocketFactory(getActivity()));
    	RequestParams paramsSet = new RequestParams();
    	paramsSet.put("info", aesInviteCode);
    	clientSet.post(ConfigUtil.ACTION_INVITE_CODE, paramsSet, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Skips handling once the fragment is detached, so no null context is used.
				if (getActivity() == null) return;
				String returnSet = new String(responseBody);
				
				if (returnSet != null && !"".equals(returnSet)) {
					MyInfoEntity parseSet = ParseUtil.parseMyInfo(returnSet);
					// Code "0" stores the recommend code for later share taps. "1", "8" and "9"
					// open LoginActivity and toast the error without finishing the host; any other
					// code only toasts the error.
					if (parseSet.getCode().equals("0")) {
						parseInviteCode = parseSet.getRecommendCode();
					}else if (parseSet.getCode().equals("1") || parseSet.getCode().equals("8") || parseSet.getCode().equals("9")) {
						
						startActivity(new Intent(getActivity(), LoginActivity.class));
						MyUtil.showToastString(getActivity(), parseSet.getErrorCode());
						
					}else {
						MyUtil.showToastString(getActivity(), parseSet.getErrorCode());
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {
				// Unlike the approval-state request, a network failure here shows the library's
				// standard failure toast.
				MyUtil.showToastIntentFail(getActivity());
			}
		});
	}
	
	/**
	 * One switch handles every registered view, both on the page and in the add popup. Taps that
	 * MyUtil.isFastClick reports are dropped entirely.
	 */
	@Override
	public void onClick(View v) {
		if (!MyUtil.isFastClick()) {
			
			switch (v.getId()) {
			//头部
			case R.id.rl_fmMyTop:
				startActivity(new Intent(getActivity(), MyInfoWebViewActivity.class));
				break;
			case R.id.ll_approveExplain:
				Intent intent_approve = new Intent();
				intent_approve.putExtra(ConfigUtil.KEY_WEBVIEW, 6);
				intent_approve.setClass(getActivity(), WLPWebView.class);
				startActivity(intent_approve);
				break;
			case R.id.iv_myVip:
				Intent intent_vip = new Intent(getActivity(), WLPWebView.class);
				intent_vip.putExtra(ConfigUtil.KEY_WEBVIEW, ConfigUtil.WEBVIEW_TAG_VIP);
				startActivity(intent_vip);
				break;
			//中间
			case R.id.rl_fmMyWaybill:
				startActivity(new Intent(getActivity(), MyOrderActivity.class));
				break;
			case R.id.rl_fmMyFind:
				startActivity(new Intent(getActivity(), DriverPeccancyQuery.class));
				break;
			case R.id.rl_fmMyCount:
				startActivity(new Intent(getActivity(), MileageCalculateActivity.class));
				break;
			case R.id.rl_fmMyFriend:
				
				String imageurl = "http://www.logistics-app.example/statics/images/wlp/logo_share.png";
				
				// The invite code is fetched from the server only when no identity is stored;
				// otherwise the stored invite value is used. inviteCode is asynchronous, so the
				// share built on this tap uses whatever parseInviteCode already holds.
				if (SharePreferenceUtil.getIdentity(getActivity()) == null || "".equals(SharePreferenceUtil.getIdentity(getActivity()))) {
					inviteCode();
				}else {
					parseInviteCode = SharePreferenceUtil.getWlpInvite(getActivity());
				}
				// A null, empty or literal "null" code is replaced with "111", so the link always
				// carries some code parameter.
				if (parseInviteCode == null || "".equals(parseInviteCode) || "null".equals(parseInviteCode)) {
					parseInviteCode = "111";
				}
				String url = "http://www.logistics-app.example/webpage/codereg/index.php?code="+parseInviteCode;
				String text = "专注于物流业的全方位服务平台，物流派配货找车赚钱快！请点击下载："+url;
				
				// Packs the image URL, the text and the link into a ShareModel and hands it to a
				// new share window, which then prepares and shows its content.
				wlpShare = new SharePopupWindow(getActivity());
				ShareModel model = new ShareModel();
				model.setImageUrl(imageurl);
				model.setText(text);
				model.setUrl(url);
				wlpShare.initShareParams(model);
				wlpShare.showShareWindow();
				
				// Dims the page behind the share window. The dismiss listener registered next
				// undoes the dim however the window closes.
				backgroundAlpha(0.5f);
				wlpShare.setOnDismissListener(new poponDismissListener());
				// Anchors the share window at the bottom centre of the activity's rl_fmMy view,
				// which must exist in the host layout.
				wlpShare.showAtLocation(getActivity().<View>findViewById(R.id.rl_fmMy), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
					
				break;
				
			case R.id.rl_fmMyService:
				
				MyUtil.showDialogCall(getActivity(), "callPhone", "400-555-0100", "", "",button,"","");
				
				break;
			//底部
			case R.id.rl_fmMyChange:
				// Reads the identity fresh from preferences, since the field may be stale after an
				// earlier switch.
				identityString = SharePreferenceUtil.getIdentity(getActivity());
				identityChange(getActivity(), identityString);
				break;
				
			case R.id.rl_fmMyWallet:
				
				startActivity(new Intent(getActivity(), MyWalletActivity.class));
				
				break;
			case R.id.rl_fmMyGame:
				startActivity(new Intent(getActivity(), GameActivity.class));
				break;
				
			case R.id.rl_fmMySet:
				startActivity(new Intent(getActivity(), SetActivity.class));
				break;
				
			//标题栏添加
			case R.id.ll_addPublishShipment:
				Intent intent_my = new Intent();
				intent_my.putExtra("templeteId", "");
				intent_my.setClass(getActivity(), ShipmentActivity.class);
				startActivity(intent_my);
				
				// Each popup row opens its target screen and then closes the popup. The service
				// row does this in the reverse order, closing the popup before showing the call
				// dialog.
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				
				break;
			case R.id.ll_addPublishLine:
				
				startActivity(new Intent(getActivity(), AddLineActivity.class));
				
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				
				break;
			case R.id.ll_addPublishRichScan:
				
				startActivity(new Intent(getActivity(), CaptureActivity.class));
				
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				
				break;
			case R.id.ll_addService:
				
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				
				MyUtil.showDialogCall(getActivity(), "callPhone", "400-555-0100", "", "",button,"","");
				
				break;
			case R.id.ll_addHelp:
				
				Intent intent_helpMy = new Intent();
				intent_helpMy.putExtra(ConfigUtil.KEY_WEBVIEW, ConfigUtil.WEBVIEW_TAG_HELP);
				intent_helpMy.setClass(getActivity(), WLPWebView.class);
				startActivity(intent_helpMy);
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				
				break;
			case R.id.ll_addOpinion:
				
				startActivity(new Intent(getActivity(), OpinionActivity.class));
				
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				
				break;
				
			// Discards any earlier popup so that showPopWindow, which only builds while the field
			// is null, builds and shows a fresh one for the current identity.
			case R.id.iv_wlpAdd:
				identityString = SharePreferenceUtil.getIdentity(getActivity());
				if (popWindow!=null) {
					popWindow = null;
					showPopWindow(iv_wlpAdd,identityString);
				}else {
					showPopWindow(iv_wlpAdd,identityString);
				}
				
				break;
				
			}
		}
	}

	/**
	 * Receives the share outcomes posted through UIHandler. what == 1 comes only from onError and
	 * shows a failure toast; every message then dismisses the share window. Returning false
	 * reports the message as unhandled by this callback.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		
		if (msg.what == 1) {
			MyUtil.showToastString(getActivity(), "分享失败");
		}
		
		if (wlpShare != null) {
			wlpShare.dismiss();
		}
		
		return false;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		
		// A cancelled share sends what = 0, so it only closes the share window, without a toast.
		Message msg = new Message();
		msg.what = 0;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// Only arg1, arg2 and obj are set, so what keeps its default of 0 and handleMessage closes
		// the window without a toast.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
		
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// what = 1 is the one value handleMessage checks; it triggers the "share failed" toast.
		Message msg = new Message();
		msg.what = 1;
		UIHandler.sendMessage(msg, this);
	}
	
	/**
	 * Restores full window alpha whenever the share window closes, undoing the 0.5 dim set when it
	 * opened.
	 */
	class poponDismissListener implements  PopupWindow.OnDismissListener{  
        
        @Override  
        public void onDismiss() {  
            backgroundAlpha(1.0f);  
        }  
          
    }  
	

}
