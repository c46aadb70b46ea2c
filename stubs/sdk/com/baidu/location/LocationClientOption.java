// Stand-in for the Baidu location SDK's LocationClientOption, not the real SDK: the options are
// kept; LocationClient always uses both the GPS and the network provider (high accuracy) and
// reports Android's coordinates whatever coordinate type is asked for, and always the address names
// Geocoder gives (the real SDK gives them only with setIsNeedAddress(true)).
package com.baidu.location;

public class LocationClientOption {

	private LocationMode locationMode;
	private String coorType;
	private boolean isNeedAddress;

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public enum LocationMode {
		Hight_Accuracy
	}
}
