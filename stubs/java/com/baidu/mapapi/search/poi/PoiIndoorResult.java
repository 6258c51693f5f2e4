// Stand-in for the unserved Baidu search SDK: an indoor search result (never produced here).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
