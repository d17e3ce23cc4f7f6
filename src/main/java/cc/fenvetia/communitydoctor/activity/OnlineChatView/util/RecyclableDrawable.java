/*
 * A bitmap drawable that counts how many places display it and recycles the bitmap once that count
 * drops to zero or below.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 记录被几个RecyclingImageView显示，不再显示时回收位图
 */
public class RecyclableDrawable extends BitmapDrawable {
    /**
     * Goes up on display and down on hide; it is not bounded below.
     */
    private int displayCount;

    public RecyclableDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public synchronized void setDisplayed(boolean displayed) {
        // Shown twice brings the count to 2; hidden once leaves 1 and the bitmap is kept; hidden
        // again reaches 0 and the bitmap is recycled.
        displayCount += displayed ? 1 : -1;
        Bitmap bitmap = getBitmap();
        // Recycling is permanent: a later display call raises the count but cannot restore the
        // bitmap.
        if (displayCount <= 0 && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
