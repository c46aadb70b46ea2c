/*
 * Wraps the Baidu location and map SDK: InitLocation configures a LocationClient for high-accuracy
 * fixes in bd09ll coordinates, setLocationData draws a fix on the map's my-location layer, and
 * initPoiSearch starts a nearby keyword search. MyLocationListener ties these together. Each
 * location it receives is saved in a static field, drawn on the map, and centred on with an
 * animation only for the first fix. If a keyword was given, each fix also starts a 5000 m nearby
 * search. The search results go to the Context, so that Context must implement
 * OnGetPoiSearchResultListener.
 */
package com.syvovik.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiSearch;

public class LocationUtil {

	public static void initPoiSearch(Context context, LatLng currentLocation,
			String keyword, int radius) {
		PoiSearch mPoiSearch = PoiSearch.newInstance();
		// The cast throws ClassCastException unless the passed Context implements
		// OnGetPoiSearchResultListener; results arrive there asynchronously after searchNearby.
		mPoiSearch.setOnGetPoiSearchResultListener((OnGetPoiSearchResultListener) context);
		// 设置搜索条件
		mPoiSearch
				.searchNearby(new PoiNearbySearchOption().location(
						currentLocation).keyword(keyword).radius(radius));
	}

	public static void setLocationData(BaiduMap mBaiduMap, boolean isFirstLoc,
			MyLocationData locData, LatLng ll) {
		mBaiduMap.setMyLocationData(locData);
		// Only the first fix moves the camera, so later fixes update the marker without pulling
		// the map away from where the user has panned.
		if (isFirstLoc) {
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
	}

	public static void InitLocation(LocationClient mLocationClient) {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		// Requesting bd09ll makes the returned latitude and longitude match the Baidu map's own
		// coordinate system, so they can be drawn directly.
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		mLocationClient.setLocOption(option);
	}

	/**
	 * 定位SDK监听函数
	 */

	public static class MyLocationListener implements BDLocationListener {

		private Context context;
		private BaiduMap mBaiduMap;
		/**
		 * Static, so it holds the latest fix from whichever listener instance received one last,
		 * and it stays null until a first fix arrives.
		 */
		public static BDLocation currentLocation;
		/**
		 * Starts true and is cleared after the first onReceiveLocation, which limits camera
		 * animation to that call.
		 */
		private boolean isFirstLoc = true;// 是否首次定位
		private LatLng ll;
		private String keyword;

		public MyLocationListener(Context context, BaiduMap mBaiduMap) {
			this.context = context;
			this.mBaiduMap = mBaiduMap;

		}

		public MyLocationListener(Context context, BaiduMap mBaiduMap,
				String keyword) {
			this.context = context;
			this.mBaiduMap = mBaiduMap;
			this.keyword = keyword;
		}

		@Override
		// 接收位置信息
		public void onReceiveLocation(BDLocation location) {

			currentLocation = location;

			// 设置定位数据
			mBaiduMap.setMyLocationEnabled(true);
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100)
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
			MyLocationConfiguration configuration = new MyLocationConfiguration(
					null, isFirstLoc, null);

			// The current isFirstLoc is passed as the second constructor argument, so it is true
			// on the first fix and false on every later one.
			mBaiduMap.setMyLocationConfigeration(configuration);

			ll = new LatLng(location.getLatitude(), location.getLongitude());

			LocationUtil.setLocationData(mBaiduMap, isFirstLoc, locData, ll);
			// Cleared only after setLocationData, so the first call still animates the map to the
			// fix.
			isFirstLoc = false;

			// A null or empty keyword skips the search; otherwise every fix, not just the first,
			// starts a new 5000 m nearby search around the new position.
			if (keyword != null && !"".equals(keyword)) {

				LocationUtil.initPoiSearch(context, ll, keyword, 5000);
			}
		}
	}

}
