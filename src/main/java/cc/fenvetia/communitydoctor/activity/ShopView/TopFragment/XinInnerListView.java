/*
 * List view that claims touch gestures from its parent and toggles an optional go-to-top image
 * from its own scroll callbacks.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.TopFragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * ListView that scrolls by itself inside the scrolling details page, and shows a go-to-top image
 * once its first row has scrolled away; tapping the image returns to the first row.
 */
public class XinInnerListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {
    /**
     * Null until setImgeViewOnClickGoToFirst is called, and until then onScroll leaves visibility
     * alone.
     */
    private ImageView goTopImage;

    public XinInnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setImgeViewOnClickGoToFirst(ImageView imageView) {
        goTopImage = imageView;
        goTopImage.setOnClickListener(this);
    }

    /**
     * Keeps the outer scroll view from taking the drags meant for this list.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Requested on every intercepted event, so the parent never takes over a gesture that
        // started on the list.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (goTopImage != null) {
            // Shown whenever the first visible row is past row 0, e.g. rows 3 to 10 on screen;
            // hidden once row 0 is first again.
            goTopImage.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onClick(View v) {
        // Jumps to row 0 without animation.
        setSelection(0);
    }
}
