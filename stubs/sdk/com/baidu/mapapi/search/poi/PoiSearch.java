// Stand-in for the Baidu search SDK's PoiSearch, not the real SDK: there is no place-search
// service here, so searchNearby sends nothing (returns false) and no result reaches the listener.
package com.baidu.mapapi.search.poi;

public class PoiSearch {

	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		return false;
	}
}
