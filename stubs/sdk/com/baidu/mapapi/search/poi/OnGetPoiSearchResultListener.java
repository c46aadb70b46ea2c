// Stand-in for the Baidu search SDK's OnGetPoiSearchResultListener, not the real SDK: the
// receiver of place-search results (type only; no search service here, so no result comes).
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
}
