/*
 * Tracks the permissions that one request still awaits and turns per-permission results into a
 * single callback. registerPermissions adds names. onResult removes each answered name and calls
 * onDenied at the first denial, or onGranted when the set empties. It returns true at that point
 * so the manager drops the action. post runs callbacks inline on the main thread, or hands them to
 * a main-looper Handler.
 */
package com.lt.ltrecruit.runtimepermissions;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * 权限请求的结果：全部允许时 onGranted，任一被拒时 onDenied（只调一次），都在主线程。
 */
public abstract class PermissionsResultAction {
    private final Set<String> mPermissions = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    synchronized void registerPermissions(Collection<String> permissions) {
        mPermissions.addAll(permissions);
    }

    /**
     * One permission's result; true once the action has called back and is done.
     */
    synchronized boolean onResult(final String permission, Permissions result) {
        // A permission this action never registered, or has already answered, leaves it untouched
        // and still queued.
        if (!mPermissions.remove(permission)) {
            return false;
        }
        if (result == Permissions.DENIED) {
            post(new Runnable() {
                @Override
                public void run() {
                    onDenied(permission);
                }
            });
            return true;
        }
        // GRANTED, or NOT_FOUND on this device, which counts as granted.
        if (mPermissions.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    onGranted();
                }
            });
            return true;
        }
        return false;
    }

    void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
