package cc.fenvetia.communitydoctor.callback;

import cn.sharesdk.framework.Platform;

public interface ShareCallback {

    void onComplete(Platform platform, int i);

    void onError(int i, Throwable throwable);

    void onCancel(Platform platform, int i);

}
