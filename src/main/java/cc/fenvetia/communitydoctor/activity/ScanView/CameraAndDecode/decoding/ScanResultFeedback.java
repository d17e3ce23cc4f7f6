/*
 * Keeps one pending idle timeout on a daemon Timer, and onResult() replaces it. When it fires, it
 * hops to the UI thread and finishes the activity only if it has window focus; otherwise it starts
 * a new wait.
 */
package cc.fenvetia.communitydoctor.activity.ScanView.CameraAndDecode.decoding;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 扫码界面的空闲计时：在前台 5 分钟没有扫出结果就关闭界面（省电，摄像头随之关闭）；
 * 每次 onResult() 重新计时，shutdown() 停止计时。提示音与振动由界面自己做
 */
public final class ScanResultFeedback {
    private static final long IDLE_MILLIS = 5 * 60 * 1000L;

    private final Activity activity;
    /**
     * Daemon, so the timer thread never keeps the process alive.
     */
    private final Timer timer = new Timer("scan-idle", true);
    private TimerTask task;
    private boolean stopped;

    public ScanResultFeedback(Activity activity) {
        this.activity = activity;
        onResult();
    }

    public synchronized void onResult() {
        if (task != null) {
            task.cancel();
        }
        // Checked after cancelling: a cancelled Timer rejects new tasks, so scheduling after
        // shutdown() would throw.
        if (stopped) {
            return;
        }
        task = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 别的界面（如扫码结果）在前时不关，重新计时
                        if (activity.hasWindowFocus()) {
                            activity.finish();
                        } else {
                            onResult();
                        }
                    }
                });
            }
        };
        timer.schedule(task, IDLE_MILLIS);
    }

    public synchronized void shutdown() {
        stopped = true;
        timer.cancel();
    }
}
