/*
 * Contract for a scanning screen: supplies its Handler and ViewfinderView, and receives the
 * decoded zxing Result with its bitmap.
 */
package cc.fenvetia.communitydoctor.callback;

import android.graphics.Bitmap;
import android.os.Handler;

import cc.fenvetia.communitydoctor.activity.ScanView.CameraAndDecode.view.ViewfinderView;

import com.google.zxing.Result;

public interface CaptureCallback {
    Handler getHandler();

    ViewfinderView getViewfinderView();
    void onDecodeResult(Result rawResult, Bitmap barcode);
}
