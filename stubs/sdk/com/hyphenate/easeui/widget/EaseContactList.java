// Stand-in for EaseUI's EaseContactList: a list of contacts that can be filtered.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.hyphenate.easeui.adapter.EaseContactAdapter;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.List;

public class EaseContactList extends ListView {
    private EaseContactAdapter adapter;

    public EaseContactList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows users; refresh() shows the list's changes. */
    public void init(List<EaseUser> users) {
        setAdapter(adapter = new EaseContactAdapter(getContext(), 0, users));
    }

    public ListView getListView() {
        return this;
    }

    public void filter(CharSequence text) {
        if (adapter != null) {
            adapter.filter(text);
        }
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
