// Stand-in for the Baidu location SDK's BDLocation, not the real SDK: one fix as LocationClient
// builds it from Android's last known position (WGS84 degrees, not Baidu's bd09ll) and, when
// Android's Geocoder answers, the city name (null otherwise).
package com.baidu.location;

public class BDLocation {

	double latitude;
	double longitude;
	float radius;
	String city;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getCity() {
		return city;
	}
}
