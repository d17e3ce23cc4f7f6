/*
 * Holds one LocationClient per process; the first getLocationClient call creates and starts it,
 * and later calls reuse it until stop(). Both methods lock the helper, so a start and a stop
 * cannot interleave. After stop, the next call builds and starts a fresh client with no listeners.
 */
package cc.fenvetia.communitydoctor.util;

import android.content.Context;

import com.baidu.location.LocationClient;

/**
 * 百度定位：getLocationClient() 返回已启动的定位客户端，stop() 停止并丢弃它（连同注册的监听）
 */
public class LocationHelper {
    private static LocationHelper instance;
    private final Context context;
    private LocationClient client;

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public synchronized LocationClient getLocationClient() {
        if (client == null) {
            client = new LocationClient(context);
            client.start();
        }
        return client;
    }

    public synchronized void stop() {
        if (client != null) {
            client.stop();
            client = null;
        }
    }
}
