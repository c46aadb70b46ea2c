// Stand-in for the Baidu map SDK's MapStatusUpdate, not the real SDK: a change of the map's view,
// made by MapStatusUpdateFactory (nothing is drawn here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	private final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}
}
