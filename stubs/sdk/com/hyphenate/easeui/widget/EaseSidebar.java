// Stand-in for EaseUI's EaseSidebar: the letters A-Z and #; touching one scrolls the list to the first contact with it.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;

public class EaseSidebar extends LinearLayout {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private ListView listView;

    public EaseSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; i < LETTERS.length(); i++) {
            TextView t = new TextView(context);
            t.setText(LETTERS.substring(i, i + 1));
            t.setTextSize(10);
            t.setGravity(Gravity.CENTER);
            addView(t, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int i = getHeight() == 0 ? -1 : (int) (event.getY() * LETTERS.length() / getHeight());
        ListAdapter a = listView == null ? null : listView.getAdapter();
        if (a != null && i >= 0 && i < LETTERS.length()) {
            for (int k = 0; k < a.getCount(); k++) {
                Object o = a.getItem(k);
                if (o instanceof EaseUser && LETTERS.substring(i, i + 1).equals(((EaseUser) o).getInitialLetter())) {
                    listView.setSelection(k);
                    break;
                }
            }
        }
        return true;
    }
}
