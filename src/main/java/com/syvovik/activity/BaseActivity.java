/*
 * Reports the device's current connection kind as a short label for activities that extend this
 * one. onCreate caches the ConnectivityManager, so getCurrentNetworkType works only after it has
 * run. That method asks getNetWorkClass for a class code; getNetWorkClass reads the active
 * network, records the Wi-Fi signal or asks the telephony service for the mobile type.
 * getNetworkClassByType then folds that type into no network, wifi, 2G, 3G, 4G or unknown.
 */
package com.syvovik.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.Window;

public class BaseActivity extends FragmentActivity {
    /* 处理网络内容 */
	private NetworkInfo.State kState = null;
	private boolean k_isWifi;
	private boolean k_isMobile;
	private ConnectivityManager connectivityManager_BaseActivity;
	//当前wifi信号强度,值越大信号越好
	public int strengthWifi;
	// 无网络
	private final int NETWORK_TYPE_UNAVAILABLE = -1;
	// wifi网络
	private final int NETWORK_TYPE_WIFI = -101;

	private final int NETWORK_CLASS_WIFI = -101;
	private final int NETWORK_CLASS_UNAVAILABLE = -1;
	// 未知网络
	private final int NETWORK_CLASS_UNKNOWN = 0;
	private final int NETWORK_CLASS_2_G = 1;
	private final int NETWORK_CLASS_3_G = 2;
	private final int NETWORK_CLASS_4_G = 3;

	/**
	 * Types 1 to 15 mirror the values TelephonyManager.getNetworkType returns for mobile data; -1
	 * and -101 are local codes for no network and Wi-Fi.
	 */
	private final int NETWORK_TYPE_UNKNOWN = 0;
	private final int NETWORK_TYPE_GPRS = 1;
	private final int NETWORK_TYPE_EDGE = 2;
	private final int NETWORK_TYPE_UMTS = 3;
	private final int NETWORK_TYPE_CDMA = 4;
	private final int NETWORK_TYPE_EVDO_0 = 5;
	private final int NETWORK_TYPE_EVDO_A = 6;
	private final int NETWORK_TYPE_1xRTT = 7;
	private final int NETWORK_TYPE_HSDPA = 8;
	private final int NETWORK_TYPE_HSUPA = 9;
	private final int NETWORK_TYPE_HSPA = 10;
	private final int NETWORK_TYPE_IDEN = 11;
	private final int NETWORK_TYPE_EVDO_B = 12;
	private final int NETWORK_TYPE_LTE = 13;
	private final int NETWORK_TYPE_EHRPD = 14;
	private final int NETWORK_TYPE_HSPAP = 15;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature is requested before super.onCreate and before any content is set, as
		// Android requires it to come before the content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		connectivityManager_BaseActivity = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		super.onCreate(savedInstanceState);
	}

	/* 匹配网络信息 */
	public String getCurrentNetworkType() {
		String type = "未知";
		int networkClass = this.getNetWorkClass();
		switch (networkClass) {
		case NETWORK_CLASS_UNAVAILABLE:
			type = "无";
			break;
		// The Wi-Fi class code is -101, the same value as NETWORK_TYPE_WIFI, so this label matches
		// it. For example, LTE gives type 13, class 3 and the label "4g", while an unlisted type
		// such as 16 falls to class 0, "未知".
		case NETWORK_TYPE_WIFI:
			type = "wifi";
			break;
		case NETWORK_CLASS_2_G:
			type = "2g";
			break;
		case NETWORK_CLASS_3_G:
			type = "3g";
			break;
		case NETWORK_CLASS_4_G:
			type = "4g";
			break;
		case NETWORK_CLASS_UNKNOWN:
			type = "未知";
			break;
		default:
			break;
		}

		return type;

	}

	/**
	 * 根据手机的网络类型获取相应的网络类别
	 * 
	 * @param networkType 网络类型
	 * @return 网络类别
	 */
	private int getNetworkClassByType(int networkType) {
		switch (networkType) {
		case NETWORK_TYPE_UNAVAILABLE:
			return NETWORK_CLASS_UNAVAILABLE;
		case NETWORK_TYPE_WIFI:
			return NETWORK_CLASS_WIFI;
		case NETWORK_TYPE_GPRS:
		case NETWORK_TYPE_EDGE:
		case NETWORK_TYPE_CDMA:
		case NETWORK_TYPE_1xRTT:
		case NETWORK_TYPE_IDEN:
			return NETWORK_CLASS_2_G;
		case NETWORK_TYPE_UMTS:
		case NETWORK_TYPE_EVDO_0:
		case NETWORK_TYPE_EVDO_A:
		case NETWORK_TYPE_HSDPA:
		case NETWORK_TYPE_HSUPA:
		case NETWORK_TYPE_HSPA:
		case NETWORK_TYPE_EVDO_B:
		case NETWORK_TYPE_EHRPD:
		case NETWORK_TYPE_HSPAP:
			return NETWORK_CLASS_3_G;
		case NETWORK_TYPE_LTE:
			return NETWORK_CLASS_4_G;
		default:
			return NETWORK_CLASS_UNKNOWN;
		}
	}

	/**
	 * 获取网络类别
	 * 
	 * @return 网络类别
	 */
	private int getNetWorkClass() {
		int networkType = NETWORK_TYPE_UNKNOWN;
		try {
			NetworkInfo network = connectivityManager_BaseActivity
					.getActiveNetworkInfo();
			// A network that exists but is not both available and connected counts as none, giving
			// -1 and the label "无".
			if (network != null && network.isAvailable()
					&& network.isConnected()) {
				int type = network.getType();
				if (type == ConnectivityManager.TYPE_WIFI) {// wifi
					WifiManager wifi_service = (WifiManager) this
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifi_service.getConnectionInfo();
					networkType = NETWORK_TYPE_WIFI;
					// strengthWifi is updated only when a lookup finds Wi-Fi; otherwise it keeps
					// its previous value.
					strengthWifi=wifiInfo.getRssi();

				} else if (type == ConnectivityManager.TYPE_MOBILE) {
					TelephonyManager tm = (TelephonyManager) this
							.getSystemService(Context.TELEPHONY_SERVICE);
					networkType = tm.getNetworkType();// 移动网络的电话网络类型

				}
			} else {
				networkType = NETWORK_TYPE_UNAVAILABLE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getNetworkClassByType(networkType);
	}

}
