/*
 * Supplies the chat emoji panel with one group holding a single emoji for the code "[@90]".
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.domain;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.utils.EaseSmileUtils;

import java.util.Collections;
import java.util.List;

/**
 * 聊天表情面板的表情组：一组，含@提醒表情（[@90]）
 */
public class EmojiconGroups {
    public static List<List<EaseEmojicon>> getGroups() {
        // Both lists are immutable singletons, so callers cannot add to them.
        return Collections.singletonList(Collections.singletonList(new EaseEmojicon(EaseSmileUtils.ee, "[@90]")));
    }
}
