/*
 * Scan screen whose camera and decoding follow the activity lifecycle: they are opened in
 * onResume, or in surfaceCreated once the preview surface exists, and torn down in onPause. A
 * CaptureActivityHandler decodes and calls onDecodeResult on the main thread. That callback
 * restarts the idle timer, beeps and vibrates, and opens a result screen with the scanned text.
 * The "isScanChild" extra picks the child or the drug screen. The beep player and idle timer last
 * across resumes and are released in onDestroy.
 */
package cc.fenvetia.communitydoctor.activity.ScanView;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.ScanView.CameraAndDecode.camera.CameraManager;
import cc.fenvetia.communitydoctor.activity.ScanView.CameraAndDecode.decoding.CaptureActivityHandler;
import cc.fenvetia.communitydoctor.activity.ScanView.CameraAndDecode.decoding.ScanResultFeedback;
import cc.fenvetia.communitydoctor.activity.ScanView.CameraAndDecode.view.ViewfinderView;
import cc.fenvetia.communitydoctor.callback.CaptureCallback;
import cc.fenvetia.communitydoctor.entity.ChildEntity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

/**
 * Activity that opens the camera on the preview surface, creates a CaptureActivityHandler and
 * receives decoded barcodes through CaptureCallback.
 */
public class ScanViewActivity extends BaseActivity implements SurfaceHolder.Callback,View.OnClickListener,CaptureCallback{
    private boolean hasSurface;
    /**
     * Recomputed on every resume from the ringer mode.
     */
    private boolean playBeep;
    /**
     * Set to true on every resume; nothing here turns it off.
     */
    private boolean vibrate;
    private ViewfinderView viewfinderView;
    private MediaPlayer mediaPlayer;
    private TextView scanTagView;
    private SurfaceView previewView;
    private ScanResultFeedback feedback;
    /**
     * Non-null only from a successful initCamera until onPause; getHandler returns it as is.
     */
    private CaptureActivityHandler captureHandler;
    private String characterSet;
    /**
     * Both are reset to null on each resume, so the handler gets no format or character-set hints.
     */
    private Vector<BarcodeFormat> decodeFormats;
    /** true: 扫儿童的疫苗码（结果给 ResultActivity 的 "child_code"）；否则扫药品码 */
    private boolean isScanChild;
    /** ResultActivity 确认过的儿童，随药品码一起传下去 */
    private ChildEntity child;

    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each beep so the next start() plays it from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Must run before onResume, which calls CameraManager.get().
        CameraManager.init(getApplication());
        setContentView(R.layout.activity_scan_view);

        viewfinderView = (ViewfinderView)this.findViewById(R.id.viewfinder_view);

        scanTagView = (TextView)findViewById(R.id.tv_tag_scan);
        scanTagView.setVisibility(View.VISIBLE);

        // Set by surfaceCreated and cleared by surfaceDestroyed; it decides whether onResume can
        // open the camera at once.
        hasSurface = false;
        // Starts the idle timeout at creation; each decoded result restarts it.
        feedback = new ScanResultFeedback(this);
        // Defaults to false, so a plain launch scans drug codes.
        isScanChild = getIntent().getBooleanExtra("isScanChild", false);
        // Null when the caller sent no child, and then nothing extra is forwarded.
        child = (ChildEntity) getIntent().getSerializableExtra("child");

        initTitleBar();
    }

    private void initTitleBar() {
        if(titleBar != null) {
            TextView te_midTitle = (TextView) titleBar.findViewById(R.id.tv_midtitle);
            te_midTitle.setText("二维码");
            // Hides the right-hand title item, leaving only the title text.
            TextView te_exit = (TextView) titleBar.findViewById(R.id.iv_rightitle);
            te_exit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera opens only once a surface exists: directly if the surface survived the pause,
        // otherwise from surfaceCreated.
        previewView =  (SurfaceView)findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = previewView.getHolder();
        if(hasSurface){
            initCamera(surfaceHolder);
        }else{
            // 重置callback，等待surfaceCreated()来初始化camera
            surfaceHolder.addCallback(this);
            // PUSH_BUFFERS is ignored on newer Android versions but is required for camera preview
            // on older ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        // Assumed on, then turned off below unless the ringer is in normal mode.
        playBeep = true;
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep plays only in normal ringer mode. Silent and vibrate modes suppress the sound,
        // but vibration stays on.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Needs playBeep decided first, because the player is built only when the beep may play.
        initBeepSound();
        vibrate = true;
    }

    //初始化相机
    private void initCamera(SurfaceHolder surfaceHolder){
        try{
            // If opening fails, no handler is created, so getHandler returns null and no decoding
            // takes place.
            CameraManager.get().openDriver(surfaceHolder);
        }catch(IOException ioException){
            return;
        }catch(RuntimeException runtimeException){
            return;
        }
        // onPause sets the handler to null, so a fresh one is created after each resume.
        if(captureHandler == null){
            // The constructor starts the preview and requests the first frame, so scanning begins
            // as soon as the camera opens.
            captureHandler = new CaptureActivityHandler(decodeFormats,characterSet,this);
        }
    }

    private void initBeepSound(){
        // The player is built once and kept across resumes. If the first resume was in silent
        // mode, it is built on a later resume in normal mode.
        if(playBeep && mediaPlayer ==null){
            // Play the beep on the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor assetFileDescriptor = getResources().openRawResourceFd(
                    R.raw.beep);
            try{
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(),assetFileDescriptor.getLength());
                // MediaPlayer allows the descriptor to be closed as soon as setDataSource returns.
                assetFileDescriptor.close();
                // Plays at one tenth of the stream volume on both channels.
                mediaPlayer.setVolume(0.1f, 0.1f);
                // Prepared synchronously here, so later start() calls play at once.
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A failed load leaves mediaPlayer null, so playBeepAndVibrate skips the sound.
                mediaPlayer = null;
            }
        }
    }

    @Override
    public void onDecodeResult(Result result, Bitmap barcode) {
        // Restarts the five-minute idle timeout, so the screen does not close soon after a scan.
        feedback.onResult();
        playBeepAndVibrate();
        String resultCode = result.getText();
        // An empty result shows a toast instead of opening DrugsResultActivity. Otherwise the text
        // is passed on as the "drug_code" extra.
        if(resultCode.equals(""))
        { Toast.makeText(ScanViewActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();}
        else{
            // The target depends on isScanChild: true sends the text to ResultActivity as
            // "child_code", false to DrugsResultActivity as "drug_code". For example, a drug scan
            // of "123" starts DrugsResultActivity with drug_code=123.
            Intent resultIntent = new Intent(ScanViewActivity.this, isScanChild ? ResultActivity.class : DrugsResultActivity.class);
            resultIntent.putExtra(isScanChild ? "child_code" : "drug_code", resultCode);
            // The confirmed child is forwarded to either screen whenever one came in with this
            // activity's intent.
            if (child != null) {
                resultIntent.putExtra("child", child);
            }
            // This activity stays underneath. The handler asks for no more frames after a result,
            // so scanning restarts only after onPause and onResume create a new handler.
            startActivity(resultIntent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The handler is quit and dropped first, and then the camera is closed; the next onResume
        // creates both again.
        if(captureHandler != null){
            captureHandler.quit();
            captureHandler = null;
        }
        // Runs even when no handler existed, e.g. after the camera failed to open.
        CameraManager.get().closeDriver();

    }

    @Override
    public void onDestroy() {
        // Stops the idle timer so it cannot finish an activity that is already being destroyed.
        feedback.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 ms; this requires the VIBRATE permission.
            vibrator.vibrate(200L);
        }
    }

    @Override
    public Handler getHandler() {

        // Null while paused or when the camera could not be opened.
        return captureHandler;
    }

    /**
     * Size and format changes are ignored here.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice if surfaceCreated arrives more than once.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only clears the flag; the camera itself is closed in onPause.
        hasSurface = false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Read by the handler each time it requests a frame, to advance the scan line.
     */
    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

}
