/*
 * A row of five equal-width text tabs. A tap highlights that tab and reports its index to the
 * listener. Each tab carries its index as a tag, which onClick reads back.
 */
package cc.fenvetia.communitydoctor.activity.HomeView;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;

/**
 * 底部导航栏：五个标签，点击时高亮并通知监听器（0 首页，1 商城，2 在线，3 扫码，4 我的）
 */
public class ViewIndicator extends LinearLayout implements View.OnClickListener {
    private static final String[] TABS = {"首页", "商城", "在线", "扫码", "我的"};
    private IndicatorListener listener;

    public interface IndicatorListener {
        void onIndicate(View v, int which);
    }

    public ViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < TABS.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(TABS[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTag(i);
            tab.setOnClickListener(this);
            // Width 0 with weight 1 gives each tab a fifth of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Highlights the first tab at construction without calling any listener.
        setIndicator(0);
    }

    public void setOnIndicateListener(IndicatorListener listener) {
        this.listener = listener;
    }

    public void setIndicator(int which) {
        // Exactly one tab turns red for values 0 to 4; any other value leaves all tabs grey.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
                    i == which ? R.color.color_red : R.color.grey_color1));
        }
    }

    @Override
    public void onClick(View v) {
        // The tag was set from the loop index, so the unboxed value is 0 to 4.
        int which = (Integer) v.getTag();
        setIndicator(which);
        if (listener != null) {
            listener.onIndicate(v, which);
        }
    }
}
