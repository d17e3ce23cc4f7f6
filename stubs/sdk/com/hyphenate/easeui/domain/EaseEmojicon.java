// Stand-in for EaseUI's EaseEmojicon: an emoji and its text (the stand-in shows no icons).
package com.hyphenate.easeui.domain;

public class EaseEmojicon {
    public enum Type {NORMAL, BIG_EXPRESSION}

    private final String emojiText;

    /**
     * The icon is dropped; EaseUI keeps it for getIcon.
     */
    public EaseEmojicon(int icon, String emojiText) {
        this.emojiText = emojiText;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public Type getType() {
        return Type.NORMAL;
    }
}
