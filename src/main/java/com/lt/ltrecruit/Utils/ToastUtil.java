package com.lt.ltrecruit.Utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One shared toast: a new message replaces the one showing, toastStop cancels it.
 */
public class ToastUtil {
    private static Toast toast;

    public static void show(Context context, String msg) {
        Util.watch();
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void toastStop() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
