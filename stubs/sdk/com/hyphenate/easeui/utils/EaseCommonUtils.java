// Stand-in for EaseUI's EaseCommonUtils: chat type mapping, initial letters, network state.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseCommonUtils {
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        return chatType == EaseConstant.CHATTYPE_GROUP ? EMConversation.EMConversationType.GroupChat
                : chatType == EaseConstant.CHATTYPE_CHATROOM ? EMConversation.EMConversationType.ChatRoom
                : EMConversation.EMConversationType.Chat;
    }

    /** A-Z from the nickname's first letter (Chinese by its pinyin where the platform can), else "#". */
    public static void setUserInitialLetter(EaseUser user) {
        String s = user.getNickname();
        String letter = "#";
        if (s != null && !s.isEmpty()) {
            s = s.substring(0, 1);
            // Below API 29 a Chinese first character is left as it is and so gets "#", unlike
            // EaseUI, which turns it into pinyin with its own table on every version.
            if (Build.VERSION.SDK_INT >= 29) {
                try {
                    s = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(s);
                } catch (RuntimeException ignored) {
                }
            }
            char c = s.isEmpty() ? '#' : Character.toUpperCase(s.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                letter = String.valueOf(c);
            }
        }
        user.setInitialLetter(letter);
    }

    public static boolean isNetWorkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
