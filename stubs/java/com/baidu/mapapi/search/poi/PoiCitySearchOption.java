// Stand-in for the unserved Baidu search SDK: what to look for in which city, and how many places at most.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
    String keyword = "", city = "";
    int pageCapacity = 10;

    public PoiCitySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public PoiCitySearchOption city(String city) {
        this.city = city;
        return this;
    }

    public PoiCitySearchOption pageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
        return this;
    }
}
