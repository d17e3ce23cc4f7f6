/*
 * Singleton that names avatar files under the app directory and builds the system crop Intent for
 * them. getImageFile records the latest path in fileName, so the path can be read back after the
 * camera or crop returns. release() drops the instance, and with it that path.
 */
package cc.fenvetia.communitydoctor.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import cc.fenvetia.communitydoctor.constants.AppConstants;

import java.io.File;

/**
 * 头像图片文件：拍照/裁剪输出文件的位置（fileName）和裁剪 Intent
 */
public class StorageHelper {
    private static StorageHelper instance;
    /** 最近一次 getImageFile() 得到的文件路径 */
    public String fileName;

    public static synchronized StorageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StorageHelper();
        }
        return instance;
    }

    public boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 在应用目录下新建一个图片文件名，并记为 fileName */
    public File getImageFile() {
        File dir = new File(AppConstants.appDirectoryPath);
        dir.mkdirs();
        // A millisecond timestamp gives each call a new name, unless two calls fall within the
        // same millisecond.
        File file = new File(dir, "avatar_" + System.currentTimeMillis() + ".jpg");
        fileName = file.getPath();
        return file;
    }

    /** 把 source（为 null 时即 out 本身）裁剪成正方形写入 out */
    public Intent buildCropIntent(File out, Uri source) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Without a source, the crop reads from and writes back to the same file, for example a
        // photo just taken into it.
        intent.setDataAndType(source != null ? source : Uri.fromFile(out), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // return-data false makes the crop activity write to the output Uri instead of returning a
        // Bitmap in the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("output", Uri.fromFile(out));
        return intent;
    }

    public static synchronized void release() {
        instance = null;
    }
}
