// Stand-in for Baidu location's LocationClient: the device's locator; fixes come from BDLocation.now(), posted on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** While started, each listener gets one fix: at start(), or when registered after it. */
public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
        if (started) send(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        for (BDLocationListener listener : listeners) send(listener);
    }

    public void stop() {
        started = false;
    }

    private void send(final BDLocationListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) listener.onReceiveLocation(BDLocation.now());
            }
        });
    }
}
