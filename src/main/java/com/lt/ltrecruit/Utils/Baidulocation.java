/*
 * Wraps a Baidu LocationClient set up for address data, bd09ll coordinates and GPS, and turns it
 * into one fix per request. The started flag gates delivery. getLocation or restart sets it, and
 * deliver clears it by stopping the client before calling back. Fixes that arrive while the flag
 * is false are dropped. Results are always handed over on the main thread.
 */
package com.lt.ltrecruit.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位：每次 getLocation / restart 取一次位置（带地址），在主线程交给回调，然后停止。
 */
public class Baidulocation {
    private LocationClient client;
    private Bdlocation bdlocation;
    private boolean started = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Bdlocation {
        void getbdLocation(BDLocation location);
    }

    public Baidulocation(Context context) {
        client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setOpenGps(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(final BDLocation location) {
                if (location == null) {
                    return;
                }
                // On the main thread the fix is delivered at once; otherwise it is posted there,
                // so the callback never runs on a worker thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    deliver(location);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(location);
                        }
                    });
                }
            }
        });
    }

    private void deliver(BDLocation location) {
        // One fix per request.
        if (!started) {
            return;
        }
        // Stopping before the callback lets that callback call getLocation or restart again
        // without its new request being stopped here.
        stoploction();
        if (bdlocation != null) {
            bdlocation.getbdLocation(location);
        }
    }

    public void getLocation(Bdlocation bdlocation) {
        this.bdlocation = bdlocation;
        started = true;
        client.start();
    }

    // 重新定位，结果交给同一个回调
    public void restart() {
        // A pending request restarts the client; otherwise a new request starts with the callback
        // that getLocation stored. If none was stored, the fix is dropped after stopping.
        if (started) {
            client.restart();
        } else {
            started = true;
            client.start();
        }
    }

    public void stoploction() {
        started = false;
        client.stop();
    }
}
