// Stand-in for the Baidu map SDK's MapStatusUpdateFactory, not the real SDK: makes the update that
// centres the map on a point (nothing is drawn here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng);
	}
}
