package com.lt.ltrecruit.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * JSON array of objects -> list of maps. Values are strings (JSON null is ""), nested arrays of
 * objects are lists of maps again. A body that is not such an array gives null.
 */
public class JsonUtil {

    public static List<HashMap<String, Object>> json2List(String json) {
        try {
            return toList(new JSONArray(json));
        } catch (JSONException e) {
            return null;
        }
    }

    private static ArrayList<HashMap<String, Object>> toList(JSONArray array) throws JSONException {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                if (value instanceof JSONArray) {
                    map.put(key, toList((JSONArray) value));
                } else if (value == JSONObject.NULL) {
                    map.put(key, "");
                } else {
                    map.put(key, value.toString());
                }
            }
            list.add(map);
        }
        return list;
    }
}
