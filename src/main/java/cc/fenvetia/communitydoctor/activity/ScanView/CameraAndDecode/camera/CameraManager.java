/*
 * Opens the back camera once, runs its preview and hands single preview frames to a decoding
 * handler on request. The expected order is init, then openDriver, startPreview, repeated
 * requestPreviewFrame calls, and finally closeDriver. Each request arms a one-shot callback; the
 * callback clears previewHandler, so one request yields at most one frame.
 */
package cc.fenvetia.communitydoctor.activity.ScanView.CameraAndDecode.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 摄像头（android.hardware.Camera，后置）：打开、预览，按请求把一帧预览（NV21，预览尺寸，传感器的横向）
 * 交给解码线程
 */
public final class CameraManager {
    /**
     * Process-wide instance; it stays null until init runs.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private int previewWidth;
    private int previewHeight;
    /** 下一帧交给它，交出后清空：每次请求只交一帧 */
    private Handler previewHandler;
    /**
     * The message what code used for the next frame.
     */
    private int previewMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Read and then clear, so a late callback after a stop or a second frame does nothing.
            Handler handler = previewHandler;
            previewHandler = null;
            if (handler != null && data != null) {
                // Width and height travel as arg1 and arg2, and the NV21 bytes as obj.
                handler.obtainMessage(previewMessage, previewWidth, previewHeight, data).sendToTarget();
            }
        }
    };

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // Only the first call's context is kept; later calls are ignored.
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        // Returns null if init was never called.
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // Does nothing once a camera is open, so a new holder passed later is not applied.
        if (camera == null) {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            // Null is checked first because getSupportedFocusModes can return null.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // The preview size is read back after parameters are set, and frames are reported in
            // this size.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Rotates only the on-screen preview; frame data keeps the sensor's orientation.
                camera.setDisplayOrientation(90);
            }
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // The preview is stopped before release so its callback is cleared first.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        // The previewing flag makes repeated calls harmless.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            // Drops any pending request so no frame is sent after stopping.
            previewHandler = null;
            previewing = false;
        }
    }

    /** 下一帧预览以 message(what, 宽, 高, byte[]) 发给 handler */
    public void requestPreviewFrame(Handler handler, int what) {
        // Ignored without a running preview, so the requester gets no message in that case.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            // One-shot: the camera calls back once, and the next frame needs another request.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }
}
