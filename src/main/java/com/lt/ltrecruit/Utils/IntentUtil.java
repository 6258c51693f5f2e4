/*
 * Builds explicit intents for a target activity, with optional extras, and starts them, or packs a
 * Bundle into a result intent. Every start calls Util.watch first.
 */
package com.lt.ltrecruit.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starting screens and returning results.
 */
public class IntentUtil {

    public static void startA(Context context, Class<?> cls) {
        start(context, new Intent(context, cls));
    }

    public static void startA(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        // Every entry of the bundle is copied into the intent's extras.
        intent.putExtras(bundle);
        start(context, intent);
    }

    public static void startA(Context context, Class<?> cls, String key, String value) {
        Intent intent = new Intent(context, cls);
        // A single string extra, which the target reads back with getString(key).
        intent.putExtra(key, value);
        start(context, intent);
    }

    public static void startAForResult(Activity activity, Class<?> cls, int requestCode) {
        Util.watch();
        // The result comes back to this activity's onActivityResult with the same requestCode.
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    // Only sets the result; the caller finishes.
    public static void setResult(Activity activity, Bundle bundle, int resultCode) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        activity.setResult(resultCode, intent);
    }

    private static void start(Context context, Intent intent) {
        Util.watch();
        context.startActivity(intent);
    }
}
