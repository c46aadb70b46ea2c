/*
 * Scans QR codes from the camera preview and acts on the first one decoded. The camera opens from
 * surfaceCreated, or from onResume when the surface already exists, and onPause releases it;
 * hasSurface records which case applies. Each preview frame is decoded until decoded becomes true.
 * Text containing "qrCodeToken=" is posted as a QR login with the stored user details, and any
 * other text is shown on screen. A rejected login with a code other than "0", "1", "8" or "9"
 * clears decoded so scanning resumes.
 */
package com.syvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syvovik.entity.LoginEntity;
import com.syvovik.util.ConfigUtil;
import com.syvovik.util.KApplication;
import com.syvovik.util.MyUtil;
import com.syvovik.util.ParseUtil;
import com.syvovik.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

/**
 * 扫一扫：从相机预览画面识别二维码，网页登录二维码提交二维码登录，其它二维码显示内容
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private RelativeLayout rl_wlpTitle;
	private SurfaceView sv_capture;
	private TextView tv_captureResult;
	private Camera camera;
	/**
	 * hasSurface tracks the preview surface between surfaceCreated and surfaceDestroyed; decoded
	 * stops frame decoding once a code has been read.
	 */
	private boolean hasSurface, decoded;
	private String identity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		rl_wlpTitle = (RelativeLayout) findViewById(R.id.rl_wlpTitle);
		sv_capture = (SurfaceView) findViewById(R.id.sv_capture);
		tv_captureResult = (TextView) findViewById(R.id.tv_captureResult);
		sv_capture.getHolder().addCallback(this);
		identity = SharePreferenceUtil.getIdentity(this);
		if (identity.equals("ownerGoods")) {
			rl_wlpTitle.setBackgroundColor(getResources().getColor(
					R.color.car_user_orange));
		}
		findViewById(R.id.iv_wlpBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		KApplication.getInstance().addActivity(this);
	}

	// 打开相机，预览画面逐帧回调 onPreviewFrame
	private void initCamera(SurfaceHolder holder) {
		try {
			// If open throws, camera is not assigned; if a later step throws, the opened camera is
			// still released in onPause.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			MyUtil.showToastString(this, "无法打开相机");
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		initCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (decoded) {
			return;
		}
		// The luminance source covers the whole frame from 0,0 at the preview size with no
		// horizontal flip. QRCodeReader throws when a frame holds no code, and the catch below
		// skips that frame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// 预览画面为 YUV，取亮度识别
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
							size.width, size.height, false)))).getText();
			// Set before acting on the text so that following frames are skipped while the login
			// request is in flight.
			decoded = true;
			int index = text.indexOf("qrCodeToken=");
			if (index >= 0) {
				// Everything after the marker is the token; for example "...?qrCodeToken=abc"
				// gives "abc".
				loginByQrCode(text.substring(index + "qrCodeToken=".length()));
			} else {
				// Non-login text stays on screen and decoded stays true, so scanning ends here.
				tv_captureResult.setText(text);
			}
		} catch (Exception e) {
			// 这一帧没有二维码
		}
	}

	// 二维码登录网页
	private void loginByQrCode(String qrCodeToken) {
		LoginEntity userInfo = SharePreferenceUtil.getSharedUserInfo(this);
		// The body carries the stored token and login name, the scanned token, the role id and the
		// approval state's verified value.
		LoginEntity qrCode = new LoginEntity(userInfo.getToken(), qrCodeToken,
				userInfo.getLoginName(), userInfo.getRoleId(), SharePreferenceUtil
						.getApproveState(this).getVerified());
		AsyncHttpClient clientQrCode = new AsyncHttpClient();
		clientQrCode.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		clientQrCode.setSSLSocketFactory(MyUtil.getSocketFactory(this));
		RequestParams paramsQrCode = new RequestParams();
		try {
			paramsQrCode.put("info", MyUtil.aes(MyUtil.createJsonString(qrCode)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		clientQrCode.post(ConfigUtil.ACTION_QRCODE, paramsQrCode,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String returnQrCode = new String(responseBody);
						if (returnQrCode != null && !"".equals(returnQrCode)) {
							LoginEntity parseQrCode = ParseUtil.parseLogin(returnQrCode);
							// Every reply's message is toasted before the code is checked.
							MyUtil.showToastString(CaptureActivity.this,
									parseQrCode.getErrorCode());
							if (parseQrCode.getCode().equals("0")) {
								finish();
							} else if (parseQrCode.getCode().equals("1")
									|| parseQrCode.getCode().equals("8")
									|| parseQrCode.getCode().equals("9")) {
								startActivity(new Intent(CaptureActivity.this,
										LoginActivity.class));
								finish();
							} else {
								tv_captureResult.setText(parseQrCode.getErrorCode());
								// Clearing decoded lets the next frame with a code be decoded
								// again.
								decoded = false;
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable throwable) {
						// decoded is not cleared here, so frames stay ignored after a network
						// failure.
						MyUtil.showToastIntentFail(CaptureActivity.this);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 预览界面已存在时直接打开相机，否则等 surfaceCreated
		if (hasSurface) {
			// On first launch the surface does not exist yet, so only surfaceCreated opens the
			// camera; after a pause that kept the surface, this branch reopens it.
			initCamera(sv_capture.getHolder());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (camera != null) {
			// The callback is removed before stopping and releasing so no frame arrives for a
			// released camera; camera is nulled so a second onPause skips this block.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
