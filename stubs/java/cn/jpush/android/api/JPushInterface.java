// Stand-in for the unserved JPush Android SDK: records what the app hands to push (no push service here).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static Context initContext;
    public static String alias;
    public static int aliasSequence;
    public static BasicPushNotificationBuilder defaultBuilder;

    public static void init(Context context) {
        initContext = context;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.aliasSequence = sequence;
        JPushInterface.alias = alias;
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }
}
