/*
 * Pairs a Baidu map search PoiInfo with a checked flag; the constructor sets both, and plain
 * accessors read or replace either one afterwards.
 */
package com.lt.ltrecruit.model;

import com.baidu.mapapi.search.core.PoiInfo;

public class MyPoiInfo {

    private PoiInfo poiInfo;

    private boolean isChecked;

    public MyPoiInfo(PoiInfo poiInfo, boolean isChecked) {
        this.poiInfo = poiInfo;
        this.isChecked = isChecked;
    }

    public PoiInfo getPoiInfo() {
        return poiInfo;
    }

    public void setPoiInfo(PoiInfo poiInfo) {
        this.poiInfo = poiInfo;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
