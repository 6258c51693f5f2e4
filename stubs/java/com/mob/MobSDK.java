// Stand-in for the unserved MobSDK: records the context it is started with (no Mob services here).
package com.mob;

import android.content.Context;

public class MobSDK {
    public static Context context;

    public static void init(Context context) {
        MobSDK.context = context;
    }
}
