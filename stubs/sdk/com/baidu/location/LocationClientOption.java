// Stand-in for the Baidu location SDK's LocationClientOption, not the real SDK: the options are
// kept; LocationClient always uses both the GPS and the network provider (high accuracy) and
// reports Android's coordinates whatever coordinate type is asked for.
package com.baidu.location;

public class LocationClientOption {

	private LocationMode locationMode;
	private String coorType;

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public enum LocationMode {
		Hight_Accuracy
	}
}
