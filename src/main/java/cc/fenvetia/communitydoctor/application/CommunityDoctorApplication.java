package cc.fenvetia.communitydoctor.application;

import android.app.Application;
import android.content.Context;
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
                .a(R.mipmap.ic_launcher) // resource or drawable
                .b(R.mipmap.ic_launcher) // resource or drawable
                .a(true)
                .b(true)
                .a();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .a(50 * 1024 * 1024)
                .c(100)
                .a()
                .b();
        ImageLoader.getInstance().init(config);

        //fresco配置
        Fresco.initialize(this, ImageCacheConfig.getImagePipelineConfig(this));
        Bugsnag.init(this);
        appContext = this;
        instance = this;
        ChatHelper.getInstance().init(CommunityDoctorApplication.this);

        //获取屏幕的分辨率
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        AppConstants.density = displayMetrics.widthPixels * displayMetrics.density;
        AppConstants.scaledDensity = displayMetrics.heightPixels * displayMetrics.density;
        AppConstants.screenWidth = displayMetrics.widthPixels;
        AppConstants.screenHeight = displayMetrics.heightPixels;

        //设置umeng的场景类型
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    public static CommunityDoctorApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //突破64K
        android.support.multidex.MultiDex.install(this);
    }
}
