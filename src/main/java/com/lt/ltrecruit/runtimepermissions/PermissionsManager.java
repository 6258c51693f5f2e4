/*
 * Asks at runtime for every permission the app's manifest requests that the platform defines and
 * that is not yet granted, then routes the answers to waiting callbacks. getInstance hands out one
 * shared manager. requestAllManifestPermissionsIfNecessary gathers the missing permissions,
 * registers them on the action, queues the action and raises the system dialog with request code
 * 1. The screen must then pass its result arrays to notifyPermissionsChange, which grades each
 * permission and offers it to every queued action, dropping an action as soon as it reports it has
 * called back. Both methods synchronize on the manager, so only one thread at a time changes the
 * queue.
 */
package com.lt.ltrecruit.runtimepermissions;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 运行时权限：申请清单里所有尚未获得的权限，结果由界面的 onRequestPermissionsResult 转给
 * notifyPermissionsChange，再交给等待中的 PermissionsResultAction。
 */
public class PermissionsManager {
    private static PermissionsManager mInstance;
    private static final int REQUEST_CODE = 1;
    private final List<PermissionsResultAction> mPendingActions = new ArrayList<>();
    // Names of the platform's permissions; others (e.g. the push SDK's) are NOT_FOUND.
    private final Set<String> mKnown = new HashSet<>();

    /**
     * Fills mKnown by reflection from the static String constants of Manifest.permission. Names
     * outside that set are skipped when requesting and graded NOT_FOUND in results. A constant
     * that cannot be read is logged and left out.
     */
    private PermissionsManager() {
        for (Field field : android.Manifest.permission.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                try {
                    mKnown.add((String) field.get(null));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static synchronized PermissionsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionsManager();
        }
        return mInstance;
    }

    public synchronized void requestAllManifestPermissionsIfNecessary(Activity activity, final PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        try {
            // If the package lookup fails, missing stays empty and the action is told it is
            // granted.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (mKnown.contains(permission) && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // With nothing to ask, the action gets onGranted at once (inline on the main thread,
        // otherwise posted) and is never queued.
        if (missing.isEmpty()) {
            action.post(new Runnable() {
                @Override
                public void run() {
                    action.onGranted();
                }
            });
            return;
        }
        action.registerPermissions(missing);
        mPendingActions.add(action);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        // Stops at the shorter of the two arrays, so extra entries in either are ignored.
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            Permissions state = !mKnown.contains(permissions[i]) ? Permissions.NOT_FOUND
                    : results[i] == PackageManager.PERMISSION_GRANTED ? Permissions.GRANTED : Permissions.DENIED;
            // Iterates over a copy so that finished actions can be removed from the queue during
            // the loop.
            for (PermissionsResultAction action : new ArrayList<>(mPendingActions)) {
                if (action.onResult(permissions[i], state)) {
                    mPendingActions.remove(action);
                }
            }
        }
    }
}
