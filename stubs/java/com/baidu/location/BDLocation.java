// Stand-in for the unserved Baidu location SDK: one location fix (buildable by tests).
package com.baidu.location;

public class BDLocation {
    private double latitude, longitude;
    private Address address = new Address(null, null);

    public BDLocation() {
    }

    public BDLocation(double latitude, double longitude, String city, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = new Address(city, address);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return address.city;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddr(Address address) {
        this.address = address;
    }
}
