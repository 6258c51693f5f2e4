// Stand-in for the unserved android-pickers library: a province / city / county picker over the parsed areas.
package cn.addapp.pickers.picker;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import cn.addapp.pickers.entity.Area;
import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.listeners.OnLinkageListener;

public class AddressPicker extends LinkagePicker {
    private final List<Province> provinces;
    private boolean hideCounty;
    private OnLinkageListener linkageListener;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity, null);
        this.provinces = provinces;
        provider = new DataProvider() {
            public boolean isOnlyTwo() {
                return hideCounty;
            }

            public List<String> provideFirstData() {
                return names(provinces);
            }

            public List<String> provideSecondData(int p) {
                return p < provinces.size() ? names(provinces.get(p).getCities()) : null;
            }

            public List<String> provideThirdData(int p, int c) {
                City city = city(p, c);
                return city == null ? null : names(city.getCounties());
            }
        };
    }

    @Override
    public void setSelectedItem(String province, String city, String county) {
        super.setSelectedItem(province, city, county);
    }

    public void setHideProvince(boolean hide) {
        hideFirst = hide;
    }

    public void setHideCounty(boolean hide) {
        hideCounty = hide;
    }

    public void setOnLinkageListener(OnLinkageListener listener) {
        this.linkageListener = listener;
    }

    @Override
    protected void onSubmit() {
        if (linkageListener == null || provinces.isEmpty()) return;
        int p = firstWheel.getSelected(), c = secondWheel.getSelected();
        City city = city(p, c);
        County county = null;
        if (city != null && thirdWheel != null && thirdWheel.getSelected() >= 0 && city.getCounties() != null) {
            county = city.getCounties().get(thirdWheel.getSelected());
        }
        linkageListener.onAddressPicked(provinces.get(p), city, county);
    }

    private City city(int p, int c) {
        List<City> cities = p >= 0 && p < provinces.size() ? provinces.get(p).getCities() : null;
        return cities == null || c < 0 || c >= cities.size() ? null : cities.get(c);
    }

    private static List<String> names(List<? extends Area> areas) {
        List<String> out = new ArrayList<>();
        if (areas != null) for (Area a : areas) out.add(a.getAreaName());
        return out;
    }
}
