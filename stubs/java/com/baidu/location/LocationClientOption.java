// Stand-in for the unserved Baidu location SDK: the options of a location request.
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress;
    String coorType = "gcj02";
    int scanSpan;
    boolean openGps;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
