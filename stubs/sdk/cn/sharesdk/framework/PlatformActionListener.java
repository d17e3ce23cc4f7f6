// Stand-in for ShareSDK's PlatformActionListener: told when a platform action is done (a share here never fails or is cancelled).
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);
}
