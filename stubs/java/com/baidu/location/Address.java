// Stand-in for the unserved Baidu location SDK: the address part of a location fix.
package com.baidu.location;

public class Address {
    public String address;
    public String city;

    public Address(String city, String address) {
        this.city = city;
        this.address = address;
    }
}
