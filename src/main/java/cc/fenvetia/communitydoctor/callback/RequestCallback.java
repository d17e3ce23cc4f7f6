/*
 * Callback for OkHttp requests: a typed result on success, progress and total values, or the
 * failed request with its exception.
 */
package cc.fenvetia.communitydoctor.callback;

import okhttp3.Request;

/**
 * RequestCallback: Callback when execute http request by using OkHttp.
 */
public abstract class RequestCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onProgress(double progress, double total);

    public abstract void onFailure(Request request, Exception ex);
}
