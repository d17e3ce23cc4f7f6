// Stand-in for EaseUI's EaseEmojiconMenu: the emoji panel (the stand-in keeps the groups it is given but shows none).
package com.hyphenate.easeui.widget.emojicon;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class EaseEmojiconMenu extends LinearLayout {
    private final List<Object> groups = new ArrayList<>();

    public EaseEmojiconMenu(Context context) {
        super(context);
    }

    public void addEmojiconGroup(List<?> groupList) {
        groups.addAll(groupList);
    }
}
