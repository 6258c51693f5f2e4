// Stand-in for the unserved Baidu location SDK: start() reports one fix, taken from the stub.location.* system properties.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        deliver();
    }

    public void restart() {
        start();
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isStarted() {
        return started;
    }

    /** Posts one fix to the listeners on the main thread; city and address only when the option asks for them. */
    private void deliver() {
        handler.post(() -> {
            if (!started) return;
            BDLocation fix = new BDLocation();
            fix.setLatitude(Double.parseDouble(System.getProperty("stub.location.lat", "30.6598")));
            fix.setLongitude(Double.parseDouble(System.getProperty("stub.location.lng", "104.0657")));
            if (option.isNeedAddress) {
                fix.setAddr(new Address(System.getProperty("stub.location.city", "成都市"),
                        System.getProperty("stub.location.address", "四川省成都市金牛区人民北路一段")));
            }
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(fix);
        });
    }
}
