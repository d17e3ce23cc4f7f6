// Stand-in for the Hyphenate chat SDK's EMConversation: the messages one user has with a peer or a group.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();
    private int unread;

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    /**
     * Returns every message; the real SDK returns only those loaded into memory.
     */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Received messages not yet shown in a chat screen. */
    public synchronized int getUnreadMsgCount() {
        return unread;
    }

    /**
     * Only zeroes the count; the real SDK also marks each message read.
     */
    public synchronized void markAllMessagesAsRead() {
        unread = 0;
    }

    synchronized void add(EMMessage message) {
        messages.add(message);
        if (message.direct == EMMessage.Direct.RECEIVE) {
            unread++;
        }
    }

    synchronized EMMessage find(String msgId) {
        for (EMMessage m : messages) {
            if (m.msgId.equals(msgId)) {
                return m;
            }
        }
        return null;
    }

    public synchronized void removeMessage(String msgId) {
        for (Iterator<EMMessage> i = messages.iterator(); i.hasNext(); ) {
            if (i.next().msgId.equals(msgId)) {
                i.remove();
            }
        }
    }

    public synchronized void clearAllMessages() {
        messages.clear();
        unread = 0;
    }
}
