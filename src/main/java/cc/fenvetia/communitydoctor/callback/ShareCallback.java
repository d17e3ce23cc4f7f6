/*
 * Reports a ShareSDK share outcome: completion or cancellation with platform and action, or an
 * error.
 */
package cc.fenvetia.communitydoctor.callback;

import cn.sharesdk.framework.Platform;

public interface ShareCallback {

    void onComplete(Platform platform, int action);

    void onError(int action, Throwable throwable);

    void onCancel(Platform platform, int action);

}
