/*
 * A lazily created singleton on the application context that deletes directory trees and reports
 * the app's version code and name. clearInstance drops the singleton, so the next getInstance
 * builds a fresh one. The version code is delegated to AppInfoHelper, while the name is read here
 * directly.
 */
package cc.fenvetia.communitydoctor.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * 缓存目录删除与版本信息
 */
public class CacheAndVersionHelper {
    private static CacheAndVersionHelper instance;
    private final Context context;

    private CacheAndVersionHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CacheAndVersionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CacheAndVersionHelper(context);
        }
        return instance;
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    /** 删除目录及其中所有文件 */
    public void deleteDirectory(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    /**
     * Depth first: children are removed before their parent, because File.delete fails on a
     * non-empty directory. A plain file has null listFiles and is deleted directly; each delete
     * result is ignored.
     */
    private void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public int getVersionCode() {
        return AppInfoHelper.instance(context).getVersionCode();
    }

    public String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string rather than null when the package lookup fails, so callers
            // can display it without a check.
            return "";
        }
    }
}
