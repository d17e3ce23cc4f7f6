/*
 * Wraps an OverScroller behind the ScrollerBase methods, forwarding fling, forceFinished and
 * position calls unchanged. A caller starts a fling, then calls computeScrollOffset on each frame
 * and reads getCurrX and getCurrY until it returns false.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

/**
 * Backed by OverScroller, which needs API 9. Unlike LegacyScroller, fling here passes the
 * overscroll ranges overX and overY through.
 */
@TargetApi(9)
public class GingerbreadScroller extends ScrollerBase {
    protected final OverScroller scroller;

    private boolean pendingFinish = false;

    public GingerbreadScroller(Context context) {
        scroller = new OverScroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        // When the flag is set, one step is advanced and its result thrown away before the flag is
        // cleared, so the value returned comes from a second step.
        if (pendingFinish) {
            scroller.computeScrollOffset();
            pendingFinish = false;
        }

        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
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
