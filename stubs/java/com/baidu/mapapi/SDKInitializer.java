// Stand-in for the unserved Baidu map SDK: records the context it is started with.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context;
    }
}
