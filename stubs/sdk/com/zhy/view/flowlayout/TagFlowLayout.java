// Stand-in for com.zhy flowlayout's TagFlowLayout: a FlowLayout of an adapter's tags; a tap on a tag toggles it selected (activated).
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
    private int maxSelectCount = -1;
    private final Set<Integer> selected = new LinkedHashSet<>();

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** -1 means no limit; past the limit, the earliest selected tag is deselected. */
    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
    }

    public Set<Integer> getSelectedList() {
        return selected;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        removeAllViews();
        selected.clear();
        add(adapter);
    }

    private <T> void add(TagAdapter<T> adapter) {
        for (int i = 0; i < adapter.data.size(); i++) {
            final Integer position = i;
            View tag = adapter.getView(this, i, adapter.data.get(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!selected.remove(position)) {
                        if (maxSelectCount == 0) return;
                        // At any limit, a full selection drops its earliest tag for the new one
                        // here. The library's TagFlowLayout does that only when the limit is 1; at
                        // other limits it ignores the tap.
                        if (selected.size() == maxSelectCount) {
                            Integer first = selected.iterator().next();
                            selected.remove(first);
                            getChildAt(first).setActivated(false);
                        }
                        selected.add(position);
                    }
                    v.setActivated(selected.contains(position));
                }
            });
            addView(tag);
        }
    }
}
