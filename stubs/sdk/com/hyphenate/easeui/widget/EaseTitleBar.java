// Stand-in for EaseUI's EaseTitleBar: back, title and a right-hand action, built in code.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;

public class EaseTitleBar extends LinearLayout {
    private final TextView left, title, right;

    public EaseTitleBar(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        left = add(context, R.id.left_layout, "返回", 0);
        title = add(context, R.id.title, null, 1);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        right = add(context, R.id.right_layout, null, 0);
    }

    private TextView add(Context context, int id, String text, int weight) {
        TextView v = new TextView(context);
        v.setId(id);
        v.setText(text);
        v.setPadding(24, 24, 24, 24);
        addView(v, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
        return v;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    public void setRightLayoutVisibility(int visibility) {
        right.setVisibility(visibility);
    }

    public TextView getRightText() {
        return right;
    }
}
