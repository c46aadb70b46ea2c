// Stand-in for the Baidu map SDK's LatLng, not the real SDK: a point (latitude, longitude).
package com.baidu.mapapi.model;

public class LatLng {

	private final double latitude;
	private final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
