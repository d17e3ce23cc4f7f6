/*
 * Returns the display width and height in pixels, read from the context's resource DisplayMetrics,
 * as a two-element array.
 */
package cc.fenvetia.communitydoctor.activity.HomeView.HomeFragment;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸：[0] 宽，[1] 高（像素）
 */
public class ScreenSize {
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
