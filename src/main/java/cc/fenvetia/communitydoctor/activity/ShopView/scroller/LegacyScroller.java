/*
 * Adapts a plain android.widget.Scroller to ScrollerBase by forwarding each call to the single
 * Scroller created in the constructor.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.scroller;

import android.content.Context;
import android.widget.Scroller;

public class LegacyScroller extends ScrollerBase {
    private final Scroller scroller;

    public LegacyScroller(Context context) {
        scroller = new Scroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // overX and overY are dropped because a plain Scroller has no overscroll fling, so the
        // fling stops hard at the min and max bounds.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }
}
