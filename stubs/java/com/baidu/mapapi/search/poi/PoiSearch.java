// Stand-in for the unserved Baidu search SDK: searches the places of stubpoi/places.json by city and keyword.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Places of the city (with or without "市") whose name or address holds the keyword; delivered on the main thread. */
    public boolean searchInCity(PoiCitySearchOption option) {
        // Baidu's PoiSearch sends the query to its online service and answers later; here the
        // matching runs at once on the calling thread, only the delivery to the listener is
        // posted, and the return value is true whether or not anything matched.
        List<PoiInfo> found = new ArrayList<>();
        String city = trimCity(option.city), keyword = option.keyword == null ? "" : option.keyword.trim();
        if (!keyword.isEmpty()) {
            for (Object o : places()) {
                JSONObject p = (JSONObject) o;
                if (found.size() >= option.pageCapacity) break;
                if (!trimCity(p.getString("city")).equals(city)) continue;
                if (!p.getString("name").contains(keyword) && !p.getString("address").contains(keyword)) continue;
                PoiInfo info = new PoiInfo();
                info.name = p.getString("name");
                info.address = p.getString("address");
                info.city = p.getString("city");
                info.location = new LatLng(p.getDoubleValue("lat"), p.getDoubleValue("lng"));
                found.add(info);
            }
        }
        final PoiResult result = new PoiResult(found.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR,
                found.isEmpty() ? null : found);
        handler.post(() -> {
            if (listener != null) listener.onGetPoiResult(result);
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static String trimCity(String city) {
        city = city == null ? "" : city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    private static JSONArray places() {
        try (InputStream in = PoiSearch.class.getResourceAsStream("/stubpoi/places.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return in == null ? new JSONArray() : JSON.parseArray(out.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }
}
