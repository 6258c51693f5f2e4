/*
 * Lists up to 20 places from a city search, sorted by distance from a center point with the
 * nearest one preselected, and lets the user pick one to save. The center comes first from the
 * saved homeaddress JSON. Failing that, it comes from the app-wide location once that location has
 * a city. Coordinates returned from FuzzyActivity replace it, and the search then runs again.
 * Search results arrive in resultListener, which rebuilds the list that PoiAdapter draws. Row
 * clicks keep one item checked, and the save button writes that item to preferences before
 * finishing.
 */
package com.lt.ltrecruit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.ViewAdapter.CommonBaseAdapter;
import com.lt.ltrecruit.model.Addressinfo;
import com.lt.ltrecruit.model.MyPoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * "My home address": places of the current city around a point, nearest first and checked.
 * The point is the saved home address or the location, or a place picked in FuzzyActivity.
 * Confirm stores homeaddress and returns "address" to SiteActivity.
 */
public class ChooseAddress extends Baseactivity {
    /**
     * Request code for FuzzyActivity; onActivityResult matches it together with result code 2.
     */
    private final int REQUEST_FUZZY = 2;
    private ImageView title_back_img;
    private TextView title_text_title;
    private TextView infol_text_bc;
    private LinearLayout choose_ll_search;
    private ListView choose_list;
    /**
     * PoiAdapter holds this same list object, so new results reach the screen by rebuilding this
     * list and calling notifyDataSetChanged.
     */
    private List<MyPoiInfo> list = new ArrayList<>();
    private PoiAdapter poiAdapter;
    private PoiSearch poiSearch;
    /**
     * Center used for the distance ordering; it only counts once hascenter is true.
     */
    private double lat, lon;
    /**
     * Once this is true, the located position no longer overwrites lat and lon, so a saved or
     * picked center wins over the device location.
     */
    private boolean hascenter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);
        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        title_text_title = (TextView) findViewById(R.id.title_text_title);
        infol_text_bc = (TextView) findViewById(R.id.infol_text_bc);
        choose_ll_search = (LinearLayout) findViewById(R.id.choose_ll_search);
        choose_list = (ListView) findViewById(R.id.choose_list);
        title_text_title.setText("我的家庭住址");

        // The listener is registered before getaddresss issues the first search; the search
        // instance is released in onDestroy.
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(resultListener);
        poiAdapter = new PoiAdapter();
        choose_list.setAdapter(poiAdapter);

        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.back();
            }
        });
        choose_ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.startAForResult(ChooseAddress.this, FuzzyActivity.class, REQUEST_FUZZY);
            }
        });
        choose_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 单选
                for (int i = 0; i < list.size(); i++) {
                    // Every flag is rewritten, not only the clicked one, so the earlier choice is
                    // cleared and save() finds just this row.
                    list.get(i).setChecked(i == position);
                }
                poiAdapter.notifyDataSetChanged();
            }
        });
        infol_text_bc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Start around the saved home address; without one, around the location.
        if (!Util.getsp("homeaddress").equals("")) {
            // The stored JSON has the shape that save() writes, so lat and lon come back from the
            // last confirmed address.
            Addressinfo addressinfo = JSON.parseObject(Util.getsp("homeaddress"), Addressinfo.class);
            lat = addressinfo.getLat();
            lon = addressinfo.getLon();
            hascenter = true;
        }
        getaddresss();
    }

    // Searches the located city's places; polls every 100 ms until a location with a city exists.
    private void getaddresss() {
        // The retry below reschedules itself, so this check is what ends the 100 ms polling once
        // the screen is closing.
        if (isFinishing()) {
            return;
        }
        if (dataaplication.getInstance().getBdLocation() != null && dataaplication.getInstance().getBdLocation().getCity() != null) {
            // The center is filled only when nothing set it yet, so a location fix never moves a
            // saved or picked center.
            if (!hascenter) {
                lat = dataaplication.getInstance().getBdLocation().getLatitude();
                lon = dataaplication.getInstance().getBdLocation().getLongitude();
                hascenter = true;
            }
            // The city's name is the keyword: every place of the city has it in its address.
            String city = dataaplication.getInstance().getBdLocation().getCity();
            PoiCitySearchOption poiCity = new PoiCitySearchOption();
            poiCity.keyword(city).city(city);
            // One page of at most 20 places comes back, and the sort below orders only that page.
            poiCity.pageCapacity(20);
            poiSearch.searchInCity(poiCity);
        } else {
            // The no-argument Handler binds to the calling thread's looper, here the main thread,
            // so every retry also runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getaddresss();
                }
            }, 100);
        }
    }

    OnGetPoiSearchResultListener resultListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // The list is cleared before the error check, so a failed search leaves an empty list
            // with nothing checked, and save() then shows its prompt.
            list.clear();
            if (poiResult != null && poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                // The results are copied into a new list so that sorting leaves the search
                // result's own list untouched.
                List<PoiInfo> pois = new ArrayList<>(poiResult.getAllPoi());
                // 按离中心点的距离排序，最近的默认选中
                Collections.sort(pois, new Comparator<PoiInfo>() {
                    @Override
                    public int compare(PoiInfo a, PoiInfo b) {
                        return Double.compare(distance(a), distance(b));
                    }
                });
                // After sorting, index 0 is the nearest place, so it alone starts checked. For
                // example, distances 0.4, 0.1 and 0.9 sort to 0.1, 0.4 and 0.9, and the 0.1 place
                // is preselected.
                for (int i = 0; i < pois.size(); i++) {
                    list.add(new MyPoiInfo(pois.get(i), i == 0));
                }
            }
            poiAdapter.notifyDataSetChanged();
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    };

    // Squared degree distance from the center; enough to order nearby places.
    private double distance(PoiInfo poiInfo) {
        double dlat = poiInfo.location.latitude - lat;
        // Longitude degrees shrink with latitude, so the east-west gap is scaled by cos(lat). At
        // lat 60 (cos 0.5), a place 0.01 degrees north scores 0.0001. One 0.015 degrees east
        // scores 0.0075 squared, which is 0.00005625, so it sorts first. No square root is needed
        // because the squared values give the same order.
        double dlon = (poiInfo.location.longitude - lon) * Math.cos(Math.toRadians(lat));
        return dlat * dlat + dlon * dlon;
    }

    /**
     * Saves the first checked row. Its coordinates and name go into homeaddress as JSON, and its
     * name is returned as the address extra before finishing. With no checked row, for example
     * after a failed search, only a prompt is shown and the screen stays open.
     */
    private void save() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked()) {
                PoiInfo poiInfo = list.get(i).getPoiInfo();
                Addressinfo addressinfo = new Addressinfo();
                addressinfo.setLat(poiInfo.location.latitude);
                addressinfo.setLon(poiInfo.location.longitude);
                addressinfo.setA(poiInfo.name);
                Util.setsp("homeaddress", JSON.toJSON(addressinfo).toString());
                Bundle bundle = new Bundle();
                bundle.putString("address", poiInfo.name);
                IntentUtil.setResult(this, bundle, Activity.RESULT_OK);
                finish();
                return;
            }
        }
        ToastUtil.show(this, "请选择您的家庭住址");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FuzzyActivity answers with result code 2 and the picked place's coordinates.
        if (requestCode == REQUEST_FUZZY && resultCode == 2 && data != null) {
            // getDouble gives 0.0 for a missing key, and that value would become the new center.
            lat = data.getExtras().getDouble("currentLatitude");
            lon = data.getExtras().getDouble("currentLongitude");
            hascenter = true;
            // The search runs again so the list is sorted around the picked place.
            getaddresss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        poiSearch.destroy();
    }

    class PoiAdapter extends CommonBaseAdapter<MyPoiInfo> {
        PoiAdapter() {
            super(ChooseAddress.this);
            // The adapter shares the activity's list rather than copying it.
            itemList = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view below is set on each call; otherwise a reused row
            // would keep another place's text and check mark.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_choose_address, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.choose_text_name);
            TextView address = (TextView) convertView.findViewById(R.id.choose_text_address);
            ImageView check = (ImageView) convertView.findViewById(R.id.choose_img_check);
            MyPoiInfo myPoiInfo = itemList.get(position);
            name.setText(myPoiInfo.getPoiInfo().name);
            address.setText(myPoiInfo.getPoiInfo().address);
            // The checked row gets the red name and the selected icon; every other row gets the
            // grey name and the unselected icon.
            name.setTextColor(myPoiInfo.isChecked() ? Color.parseColor("#F04D52") : Color.parseColor("#333333"));
            check.setImageResource(myPoiInfo.isChecked() ? R.drawable.icon_selected : R.drawable.icon_unselected);
            return convertView;
        }
    }
}
