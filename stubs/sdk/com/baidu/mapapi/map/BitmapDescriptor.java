// Stand-in for the Baidu map SDK's BitmapDescriptor, not the real SDK: a marker image (type only;
// nothing is drawn here).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
