// Stand-in for handmark PullToRefresh's ILoadingLayout: the labels (and icon) shown while pulling.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

/**
 * The real interface also declares setLastUpdatedLabel and setTextTypeface.
 */
public interface ILoadingLayout {
    void setPullLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);
}
