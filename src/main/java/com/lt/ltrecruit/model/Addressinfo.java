/*
 * Holds a latitude and a longitude as doubles plus a string field A, each read and written through
 * a plain getter and setter with no checks.
 */
package com.lt.ltrecruit.model;

public class Addressinfo {
    private double Lat;
    private double Lon;
    private String A;

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLon() {
        return Lon;
    }

    public void setLon(double lon) {
        Lon = lon;
    }

    public String getA() {
        return A;
    }

    public void setA(String address) {
        A = address;
    }


}
