/*
 * Scroller for API 14 and up that keeps GingerbreadScroller's behaviour but answers
 * computeScrollOffset directly from the inherited scroller field.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.scroller;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(14)
public class IceCreamScroller extends GingerbreadScroller {
    public IceCreamScroller(Context context) {
        super(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }
}
