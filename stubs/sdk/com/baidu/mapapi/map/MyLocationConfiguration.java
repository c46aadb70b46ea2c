// Stand-in for the Baidu map SDK's MyLocationConfiguration, not the real SDK: how the "my location"
// layer would be shown (nothing is drawn here).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	private final LocationMode locationMode;
	private final boolean enableDirection;
	private final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection,
			BitmapDescriptor customMarker) {
		this.locationMode = locationMode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}

	public enum LocationMode {
	}
}
