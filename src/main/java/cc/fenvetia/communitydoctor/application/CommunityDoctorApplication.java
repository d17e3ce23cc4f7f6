/*
 * Prepares process-wide services when the app process starts. attachBaseContext installs MultiDex
 * before onCreate. onCreate then configures the Universal Image Loader and Fresco image libraries,
 * starts Bugsnag, publishes static references to the application, initializes ChatHelper, and
 * records screen measurements and storage paths in AppConstants for other code to read.
 */
package cc.fenvetia.communitydoctor.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ChatHelper;
import cc.fenvetia.communitydoctor.constants.AppConstants;
import cc.fenvetia.communitydoctor.util.ImageCacheConfig;

import com.bugsnag.android.Bugsnag;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

public class CommunityDoctorApplication extends Application {

    public static Context appContext;
    private static CommunityDoctorApplication instance = null;

    @Override
    public void onCreate() {
        super.onCreate();

        //universal imageloader配置
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher) // resource or drawable
                .showImageOnFail(R.mipmap.ic_launcher) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // The disk cache is capped at 50 MB and 100 files; denying multiple sizes keeps only one
        // decoded size per image URI in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .denyCacheImageMultipleSizesInMemory()
                .build();
        ImageLoader.getInstance().init(config);

        //fresco配置
        Fresco.initialize(this, ImageCacheConfig.getImagePipelineConfig(this));
        Bugsnag.init(this);
        // Both static references stay null until this point, so nothing initialized above may read
        // them; ChatHelper, initialized next, can.
        appContext = this;
        instance = this;
        ChatHelper.getInstance().init(CommunityDoctorApplication.this);

        //获取屏幕的分辨率
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // The stored value is width times density, for example 1080 px at density 3.0 gives 3240;
        // scaledDensity likewise becomes height times density, 1920 × 3.0 = 5760.
        AppConstants.density = displayMetrics.widthPixels * displayMetrics.density;
        AppConstants.scaledDensity = displayMetrics.heightPixels * displayMetrics.density;
        AppConstants.screenWidth = displayMetrics.widthPixels;
        AppConstants.screenHeight = displayMetrics.heightPixels;
        // 应用目录与二维码目录（外部存储，相机与裁剪可写入）
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Both paths end with a slash, so callers can append file names directly.
        AppConstants.appDirectoryPath = storage + "/cd_app/";
        AppConstants.qrcDirectoryPath = storage + "/cd_qrc/";

        //设置umeng的场景类型
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    public static CommunityDoctorApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached first; MultiDex is installed right after, before
        // onCreate, so onCreate can load classes outside the primary dex.
        super.attachBaseContext(base);
        //突破64K
        android.support.multidex.MultiDex.install(this);
    }
}
