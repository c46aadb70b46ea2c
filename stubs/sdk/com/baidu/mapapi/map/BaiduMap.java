// Stand-in for the Baidu map SDK's BaiduMap, not the real SDK: a map renderer is not available
// here, so it only keeps what it is told to show.
package com.baidu.mapapi.map;

public class BaiduMap {

	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;
	private MapStatusUpdate mapStatusUpdate;

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		this.myLocationData = data;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		this.myLocationConfiguration = configuration;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		this.mapStatusUpdate = update;
	}
}
