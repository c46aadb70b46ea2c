// Stand-in for the Baidu search SDK's GeoCoder, not the real SDK: a field type only (the app never
// creates or calls one).
package com.baidu.mapapi.search.geocode;

public class GeoCoder {

	private GeoCoder() {
	}
}
