/*
 * Runs the scan loop between the main thread and a private decode thread. The constructor sets the
 * reader's hints, starts the decode thread, starts the camera preview and asks CameraManager for
 * one frame addressed to the decode handler. The decode thread tries that frame in two
 * orientations and posts SUCCEEDED, with the result and a grey bitmap, or FAILED back to this
 * main-thread handler. This handler then either hands the result to the callback or asks for the
 * next frame. quit() stops preview and the thread, and after it late messages are ignored.
 */
package cc.fenvetia.communitydoctor.activity.ScanView.CameraAndDecode.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cc.fenvetia.communitydoctor.activity.ScanView.CameraAndDecode.camera.CameraManager;
import cc.fenvetia.communitydoctor.callback.CaptureCallback;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 主线程一侧：开预览，把预览帧交给解码线程（zxing），解出结果交给 CaptureCallback，解不出就要下一帧
 */
public final class CaptureActivityHandler extends Handler {
    /**
     * Message codes: DECODE goes to the decode handler with a frame, while SUCCEEDED and FAILED
     * come back to this handler.
     */
    private static final int DECODE = 1;
    private static final int SUCCEEDED = 2;
    private static final int FAILED = 3;

    private final CaptureCallback callback;
    /**
     * Hints are set once in the constructor, before the decode thread starts; afterwards the
     * reader is used only from decode(), one frame at a time.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    /**
     * Once false, handleMessage drops any results that were already queued.
     */
    private boolean running = true;

    public CaptureActivityHandler(Vector<BarcodeFormat> decodeFormats, String characterSet, CaptureCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        // A null or empty format list adds no POSSIBLE_FORMATS hint, so the reader keeps its
        // default set of formats.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        // Bound to the decode thread's looper, so decode() and all reader work run off the main
        // thread; obj is taken as the frame bytes, arg1 as width and arg2 as height.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        CameraManager.get().startPreview();
        requestFrame();
    }

    /**
     * Asks for exactly one frame for the decode handler and advances the viewfinder's scan line,
     * so the line moves once per decode attempt.
     */
    private void requestFrame() {
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        if (callback.getViewfinderView() != null) {
            callback.getViewfinderView().drawViewfinder();
        }
    }

    /** 解码线程：整帧亮度，先按原方向，再转 90° 试一次（竖屏时条码在传感器画面里是竖的） */
    private void decode(byte[] data, int width, int height) {
        for (int turn = 0; turn < 2; turn++) {
            if (turn == 1) {
                // Turn 1 rotates the frame 90° clockwise: pixel (x, y) moves to row x, column
                // height-1-y. For a 4×2 frame, pixel (0, 0) lands at index 1 and (0, 1) at index
                // 0, and the new frame is 2 wide and 4 tall.
                byte[] turned = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        turned[x * height + height - y - 1] = data[x + y * width];
                    }
                }
                data = turned;
                int w = width;
                width = height;
                height = w;
            }
            // The crop is the whole frame, possibly rotated, and only its first width*height
            // bytes, the luminance plane, are read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            try {
                Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                // Result and bitmap travel to the main thread together in one Object[]; returning
                // here means the second orientation is not tried.
                obtainMessage(SUCCEEDED, new Object[]{result, toBitmap(source)}).sendToTarget();
                return;
            } catch (ReaderException e) {
                // 这一方向没有码
            } finally {
                // Runs after success and failure alike, so state from one attempt never carries
                // into the next.
                reader.reset();
            }
        }
        // Reached only when both orientations failed.
        sendEmptyMessage(FAILED);
    }

    /**
     * Each luminance byte becomes R, G and B of an opaque pixel, e.g. 0x80 gives 0xFF808080; the &
     * 0xFF keeps bytes above 127 from turning negative.
     */
    private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
        byte[] luminance = source.getMatrix();
        int[] pixels = new int[luminance.length];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | (luminance[i] & 0xFF) * 0x010101;
        }
        return Bitmap.createBitmap(pixels, source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == SUCCEEDED) {
            // 交出结果后不再要帧，回到本界面（onResume 新建 handler）时重新开始
            Object[] decoded = (Object[]) message.obj;
            callback.onDecodeResult((Result) decoded[0], (Bitmap) decoded[1]);
        } else if (message.what == FAILED) {
            // A failed frame at once requests the next one, which keeps the loop going until a
            // result arrives or quit() is called.
            requestFrame();
        }
    }

    /**
     * Stops the loop for good; scanning again needs a new handler.
     */
    public void quit() {
        running = false;
        CameraManager.get().stopPreview();
        // quit() lets the decode looper end, and join waits at most 500 ms for a decode in
        // progress to finish.
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // 不再等
        }
        // Done last, so results posted by a decode that finished during the wait are dropped too.
        removeMessages(SUCCEEDED);
        removeMessages(FAILED);
    }
}
