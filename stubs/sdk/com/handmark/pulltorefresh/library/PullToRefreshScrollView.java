// Stand-in for handmark PullToRefresh's PullToRefreshScrollView (with the app's go-to-top additions): pull-to-refresh around a ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {
    private ImageView goTop;
    private int screenHeight;

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (goTop != null) goTop.setVisibility(t > screenHeight / 2 ? VISIBLE : GONE);
            }
        };
    }

    /** The image shows once scrolled down more than half a screen; a tap on it scrolls back to the top. */
    public void setImgeViewOnClickGoToFirst(ImageView imageView) {
        goTop = imageView;
        imageView.setVisibility(getRefreshableView().getScrollY() > screenHeight / 2 ? VISIBLE : GONE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRefreshableView().scrollTo(0, 0);
            }
        });
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
