/*
 * A ListView whose rows slide left to uncover a delete area. Each row must be a ViewGroup whose
 * child 0 is the content view, with LinearLayout.LayoutParams, and whose child 1 is the delete
 * view with a fixed width. onTouchDown fixes the content width to the screen width, onTouchMove
 * shifts the content left with a negative leftMargin, and onTouchUp snaps the row open or closed.
 * itemView, contentParams and deleteWidth carry the touched row from down through move to up, and
 * each new down first closes any open row.
 */
package cc.fenvetia.communitydoctor.activity.ShopView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

/***
 *
 *左右滑动删除
 *
 */
public class ListViewDelete extends ListView {

    /**
     * Full display width; pinning the content to it makes a negative margin push the content off
     * the left edge instead of shrinking it.
     */
    private int screenWidth;
    private int downX;
    private int downY;
    private LinearLayout.LayoutParams contentParams;
    private ViewGroup itemView;
    private int deleteWidth;
    /**
     * True while a row is snapped open; the next ACTION_DOWN closes that row first.
     */
    private boolean isDeleteShown;

    public ListViewDelete(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListViewDelete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outDisplayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outDisplayMetrics);
        screenWidth = outDisplayMetrics.widthPixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(ev);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp();
                break;
            case MotionEvent.ACTION_MOVE:
                return onTouchMove(ev);
            default:
                break;
        }
        // Down and up events still reach the ListView so clicks and scrolling keep working, while
        // move events return their own result.
        return super.onTouchEvent(ev);
    }

    private void onTouchDown(MotionEvent ev) {
        //计算删除键的宽度
        if (isDeleteShown) {
            resetItem();
        }
        downX = (int) ev.getX();
        downY = (int) ev.getY();
        // pointToPosition returns an adapter position, and subtracting the first visible position
        // turns it into a child index; outside any row it returns -1, which gives an out-of-range
        // index and a null child.
        itemView = (ViewGroup) getChildAt(pointToPosition(downX, downY)
                - getFirstVisiblePosition());
        if (itemView == null) {
            // No row under the finger (the empty area below the last row): nothing to slide.
            return;
        }

        // The delete view's declared layout width is taken as the maximum slide, so it must be an
        // exact pixel size.
        deleteWidth = itemView.getChildAt(1).getLayoutParams().width;

        contentParams = (LinearLayout.LayoutParams) itemView.getChildAt(0)
                .getLayoutParams();
        contentParams.width = screenWidth;
        itemView.getChildAt(0).setLayoutParams(contentParams);

    }

    private boolean onTouchMove(MotionEvent ev) {
        if (itemView == null) {
            return super.onTouchEvent(ev);
        }
        int currentX = (int) ev.getX();
        int currentY = (int) ev.getY();
        boolean result;

        // Mostly horizontal moves are consumed here so the list does not scroll; mostly vertical
        // ones go to the ListView.
        if (Math.abs(currentX - downX) > Math.abs(currentY - downY)) {
            // A drag to the right is still consumed, but the margin stays as it was.
            if (currentX < downX) {
                // Content moves half the finger distance: with deleteWidth 150, a 200 px drag left
                // gives -100, and a 400 px drag gives -200, which is clamped to -150.
                int deltaX = (currentX - downX) / 2;
                if (-deltaX >= deleteWidth) {
                    deltaX = -deleteWidth;// 可滑动的最大距离为deleteWidth
                }
                contentParams.leftMargin = deltaX;
                itemView.getChildAt(0).setLayoutParams(contentParams);
            }
            result = true;
        } else {
            result = super.onTouchEvent(ev);
        }

        return result;
    }

    private void onTouchUp() {
        if (itemView == null) {
            return;
        }
        // The row opens once it has moved at least half of deleteWidth; with 150 (half 75), a
        // margin of -75 opens and -74 closes.
        if (-contentParams.leftMargin >= deleteWidth / 2) {
            // 显示删除键，展开后的最大margin为负的deleteWidth。
            contentParams.leftMargin = -deleteWidth;
            isDeleteShown = true;
        } else {
            // 隐藏删除键，恢复到原始状态，margin值为0。
            resetItem();
        }
        itemView.getChildAt(0).setLayoutParams(contentParams);
    }

    /**
     * Uses the row and params from the last ACTION_DOWN, so that touch must have been on a row.
     */
    public void resetItem(){
        // A closed row has leftMargin 0, which puts the content back at the left edge and covers
        // the delete view.
        contentParams.leftMargin = 0;
        itemView.getChildAt(0).setLayoutParams(contentParams);
        isDeleteShown = false;
    }


}
