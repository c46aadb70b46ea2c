/*
 * Sticky service around the Baidu location client. Each start command triggers a fix and restarts
 * a repeating timer whose period comes from saved user info. Each fix stores the city name, when
 * there is one, as the current location. It also posts the coordinates with the user's token and
 * ids, built into JSON and passed through MyUtil.aes, as the info form field. The refresh runnable
 * is shared by onStartCommand, the timer and onDestroy, which removes it before stopping the
 * client.
 */
package com.syvovik.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.LoginEntity;
import com.syvovik.util.ConfigUtil;
import com.syvovik.util.MyUtil;
import com.syvovik.util.SharePreferenceUtil;

import org.apache.http.Header;

/**
 * 定位：保存当前城市（货源、车源列表默认出发地），并每隔 refreshLocationInterval 毫秒上传位置
 */
public class LocationService extends Service implements BDLocationListener {

	private LocationClient locationClient;
	private Handler handler = new Handler();
	/**
	 * Read fresh on every start command; zero or less means no periodic refresh.
	 */
	private long interval;

	// 定时重新定位
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			// Reschedules itself after each request, so one posted copy keeps repeating until it
			// is removed.
			locationClient.requestLocation();
			handler.postDelayed(this, interval);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		locationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// The uploaded latitude and longitude come back in the bd09ll coordinate system.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);// 需要城市名
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// MainActivity 每次创建都会启动：定位一次，重新计时
		locationClient.start();
		// Removing any pending copy first keeps exactly one timer chain alive however many times
		// the service is started.
		handler.removeCallbacks(refresh);
		// 登录时保存的上传间隔（毫秒）
		interval = SharePreferenceUtil.getSharedUserInfo(this)
				.getRefreshLocationInterval();
		if (interval > 0) {
			handler.postDelayed(refresh, interval);
		}
		// If the system recreates the service, onStartCommand runs again; the intent is not read
		// here.
		return START_STICKY;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// An empty city leaves the last saved city in place, but the position is still uploaded.
		if (MyUtil.stringNotEmpty(location.getCity())) {
			SharePreferenceUtil.saveCurrentLoc(this, location.getCity());
		}
		submitLocation(location);
	}

	// 上传地址
	private void submitLocation(BDLocation location) {
		// User info is read on every fix, so a new login's token and ids are used from the next
		// upload on.
		LoginEntity userInfo = SharePreferenceUtil.getSharedUserInfo(this);
		GoodsEntity locationEntity = new GoodsEntity(userInfo.getToken(),
				userInfo.getUserId(), "", userInfo.getLoginName(),
				location.getLatitude(), location.getLongitude(), userInfo.getRoleId());
		// A new client is built per upload, and the reply is not acted on because both callbacks
		// are empty.
		AsyncHttpClient clientLocation = new AsyncHttpClient();
		clientLocation.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		clientLocation.setSSLSocketFactory(MyUtil.getSocketFactory(this));
		RequestParams paramsLocation = new RequestParams();
		try {
			paramsLocation.put("info", MyUtil.aes(MyUtil.createJsonString(locationEntity)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		clientLocation.post(ConfigUtil.ACTION_LOCATION, paramsLocation,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable throwable) {
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removed before stopping, so the timer cannot call requestLocation on a stopped client.
		handler.removeCallbacks(refresh);
		locationClient.stop();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
