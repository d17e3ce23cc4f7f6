/*
 * Reads this app's versionCode from PackageManager; instance() creates a new helper on every call,
 * and each helper keeps only the application context, so keeping one does not keep an Activity
 * alive.
 */
package cc.fenvetia.communitydoctor.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本信息
 */
public class AppInfoHelper {
    private final Context context;

    private AppInfoHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppInfoHelper instance(Context context) {
        return new AppInfoHelper(context);
    }

    /** 当前版本号，读取失败时为 0 */
    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
