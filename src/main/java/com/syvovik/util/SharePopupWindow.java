/*
 * A bottom popup window that lists share targets in a grid. Tapping a cell shares and then
 * dismisses the popup. Position 0 opens a dialog with an invite-code QR image, position 3 sends an
 * SMS, and other positions share through the ShareSDK platform named by getPlatform.
 * initShareParams must run before any share other than position 0, because SMS and platform shares
 * read shareParams. The invite code comes from SharedPreferences when an identity is stored.
 * Otherwise it comes from an encrypted POST whose callback later redraws the QR image.
 */
package com.syvovik.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syvovik.activity.LoginActivity;
import com.syvovik.activity.R;
import com.syvovik.adapter.ShareAdapter;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.MyInfoEntity;
import com.syvovik.entity.ShareModel;

import org.apache.http.Header;

/**
 * 分享的弹出框
 * 
 */
public class SharePopupWindow extends PopupWindow {
	/**
	 * The context must be able to host dialogs and start activities, since code() and the login
	 * redirect use it.
	 */
	private Context context;
	private Platform.ShareParams shareParams;// 分享的实体类
	private PlatformActionListener platformActionListener;
	private String loginName;
	private String token;
	private String userId;
	/**
	 * Invite code taken either from SharedPreferences or from the server response; it is used to
	 * build the QR link.
	 */
	private String parseInviteCode;
	/**
	 * The URL encoded into the QR image; it is rebuilt whenever the invite code changes.
	 */
	private String content;

	/**
	 * Takes the user id, token and login name from the saved login info at construction, so a
	 * later login is not seen by an existing popup.
	 */
	public SharePopupWindow(Context cx) {
		context = cx;
		loginName = SharePreferenceUtil.getSharedUserInfo(cx).getLoginName();
		token = SharePreferenceUtil.getSharedUserInfo(cx).getToken();
		userId = SharePreferenceUtil.getSharedUserInfo(cx).getUserId();
	}

	public PlatformActionListener getPlatformActionListener() {
		return platformActionListener;
	}

	public void setPlatformActionListener(
			PlatformActionListener platformActionListener) {
		this.platformActionListener = platformActionListener;
	}

	/**
	 * Only builds and configures the popup; the caller must still display it, for example with
	 * showAtLocation.
	 */
	public void showShareWindow() {

		View view = LayoutInflater.from(context).inflate(
				R.layout.share_layout, null);
		GridView gridView = (GridView) view.findViewById(R.id.share_gridview);
		// 设置分享平台列表
		ShareAdapter adapter = new ShareAdapter(context);
		gridView.setAdapter(adapter);

		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// 设置弹出窗体的View
		this.setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// Passes this popup so the listener can dismiss it after a share.
		gridView.setOnItemClickListener(new ShareItemClickListener(this));
	}

	private class ShareItemClickListener implements AdapterView.OnItemClickListener {
		private PopupWindow pop;

		public ShareItemClickListener(PopupWindow pop) {
			this.pop = pop;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The share starts before the dismiss, so dialogs opened by share, such as the QR
			// dialog, are independent of the popup.
			share(position);
			pop.dismiss();
		}

	}

	private void share(int position) {
		// Position mapping: 0 is the QR dialog, 3 is SMS, and 1 and 2 go to the platforms named by
		// getPlatform.
		if (position == 0) {
			code();
		} else if (position == 3) {
			shortMessage();
		} else {
			// Positions above 3 map to an empty platform name, which is passed to ShareSDK
			// unchanged.
			String name = getPlatform(position);
			Platform plat = ShareSDK.getPlatform(context, name);
			// Without a listener the share still runs, but its result callbacks are not delivered
			// here.
			if (platformActionListener != null) {
				plat.setPlatformActionListener(platformActionListener);
			}
			plat.share(shareParams);
		}
	}

	/**
	 * 初始化分享参数
	 * 
	 * @param shareModel
	 */
	public void initShareParams(ShareModel shareModel) {
		// A null model leaves the previous shareParams in place, and if none was set it stays
		// null.
		if (shareModel != null) {
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setShareType(1);
			// The later call overwrites the first, so the share type that takes effect is 4.
			sp.setShareType(4);
			sp.setTitle(shareModel.getText());
			sp.setText(shareModel.getText());
			sp.setUrl(shareModel.getUrl());
			sp.setImageUrl(shareModel.getImageUrl());
			this.shareParams = sp;
		}
	}

	/**
	 * 根据position获取对应的平台类型
	 * 
	 * @param position
	 * @return
	 */
	private String getPlatform(int position) {
		String platform = "";
		switch (position) {
		case 0:
			platform = "code";

			break;
		case 1:
			platform = "WechatMoments";
			break;
		case 2:
			platform = "Wechat";
			break;
		case 3:
			platform = "ShortMessage";
			break;
		default:
			break;
		}
		return platform;
	}

	/**
	 * Serialises token, userId and loginName into JSON and encrypts it with MyUtil.aes. It then
	 * posts the result as the form field info. If encryption throws, info is posted as null. The
	 * response is handled asynchronously.
	 */
	private void inviteCode(final ImageView imageView) {
		String aesInviteCode = null;
		GoodsEntity inviteCode = new GoodsEntity(token, userId, loginName);

		String jsonInviteCode = MyUtil.createJsonString(inviteCode);

		try {
			aesInviteCode = MyUtil.aes(jsonInviteCode);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 获取邀请码
		AsyncHttpClient clientSet = new AsyncHttpClient();
		clientSet.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		clientSet.setSSLSocketFactory(MyUtil.getSocketFactory(context));
		RequestParams paramsSet = new RequestParams();

		paramsSet.put("info", aesInviteCode);
		clientSet.post(ConfigUtil.ACTION_INVITE_CODE, paramsSet,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						String returnSet = new String(responseBody);
						if (returnSet != null && !"".equals(returnSet)) {

							MyInfoEntity parseSet = ParseUtil
									.parseMyInfo(returnSet);

							// Code "0" is success; "1", "8" and "9" send the user to LoginActivity
							// with the server's error text; any other code only shows that text.
							if (parseSet.getCode().equals("0")) {
								parseInviteCode = parseSet.getRecommendCode();
								// 邀请码返回后重新生成二维码
								content = "http://www.freight-app.example/webpage/codereg/?code="
										+ parseInviteCode;
								// Runs in the response callback after createCodeSet has already
								// drawn a QR image, replacing it with one built from the server's
								// code.
								imageView.setImageBitmap(CreateCodeUtil.generateQRCode(content));

							} else if (parseSet.getCode().equals("1")
									|| parseSet.getCode().equals("8")
									|| parseSet.getCode().equals("9")) {
								context.startActivity(new Intent(context,
										LoginActivity.class));
								MyUtil.showToastString(context,
										parseSet.getErrorCode());
							} else {
								MyUtil.showToastString(context,
										parseSet.getErrorCode());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable arg3) {
						// Any network or HTTP failure shows a generic failure toast, and the
						// earlier QR image stays.
						MyUtil.showToastIntentFail(context);
					}
				});
	}

	private void createCodeSet(ImageView imageView) {
		BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);

		// getIdentity returns "" when nothing is stored, so the null check alone would never pick
		// the server path.
		if (SharePreferenceUtil.getIdentity(context) != null
				&& !"".equals(SharePreferenceUtil.getIdentity(context))) {
			parseInviteCode = SharePreferenceUtil.getWlpInvite(context);
		} else {
			// Returns before the server answers, so the lines below still use the previous or
			// fallback code for the first image.
			inviteCode(imageView);
		}
		if (parseInviteCode == null || "".equals(parseInviteCode)
				|| "null".equals(parseInviteCode)) {
			// A null, empty or literal "null" code becomes "111" before the link is built, so the
			// branch below always sees a non-empty code.
			parseInviteCode = "111";
		}

		if (parseInviteCode != null && !"".equals(parseInviteCode)) {

			content = "http://www.freight-app.example/webpage/codereg/?code="
					+ parseInviteCode;

		} else {
			content = "http://www.freight-app.example/w/index.html";
		}
		Log.i("syvovik", "二维码---" + content);
		Bitmap bitmap1 = CreateCodeUtil.generateQRCode(content);
		imageView.setImageBitmap(bitmap1);
	}

	/**
	 * Opens an AlertDialog with the download_app layout and fills its QR image view.
	 */
	private void code() {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		// show() comes first because the window's content view is replaced afterwards; setting it
		// before show would be overwritten by the dialog's own layout.
		dialog.getWindow().setContentView(R.layout.download_app);
		// 获取业务二维码layout
		ImageView iv_createCode = (ImageView) dialog.getWindow().findViewById(
				R.id.iv_createCode);
		createCodeSet(iv_createCode);
	}

	/**
	 * 短信对话框
	 */
	private void shortMessage() {
		// Reuses only the text from shareParams, so initShareParams must have run with a non-null
		// model before an SMS share.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setAddress("");
		sp.setText(shareParams.getText());

		Platform circle = ShareSDK.getPlatform(context,
				"ShortMessage");
		// Set even when null, unlike share(), which sets the listener only when it is present.
		circle.setPlatformActionListener(platformActionListener);

		circle.share(sp);

	}
}
