// Stand-in for ShareSDK's entry class: sharing to other apps is the host's part, so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    /**
     * A new Platform is always returned here, even for a name that no platform has; ShareSDK
     * itself gives null for a platform name it does not know.
     */
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
