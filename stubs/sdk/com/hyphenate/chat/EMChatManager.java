// Stand-in for the Hyphenate chat SDK's EMChatManager: keeps every user's conversations in process and delivers messages between them.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    /** owner user -> conversation id -> conversation */
    private final Map<String, Map<String, EMConversation>> all = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    synchronized EMConversation conversation(String owner, String id, EMConversation.EMConversationType type, boolean create) {
        Map<String, EMConversation> mine = all.get(owner);
        if (mine == null) {
            if (!create) {
                return null;
            }
            all.put(owner, mine = new HashMap<>());
        }
        EMConversation c = mine.get(id);
        if (c == null && create && id != null) {
            mine.put(id, c = new EMConversation(id, type));
        }
        return c;
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id, type, false);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        String me = EMClient.getInstance().getCurrentUser();
        return me == null ? null : conversation(me, id, type, createIfNotExists);
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> mine = all.get(EMClient.getInstance().getCurrentUser());
        return mine == null ? new HashMap<String, EMConversation>() : new HashMap<>(mine);
    }

    /**
     * A no-op: conversations live only in memory here, while the real SDK loads them from its
     * local database.
     */
    public void loadAllConversations() {
    }

    /**
     * deleteMessages is ignored and the conversation always goes; the real SDK removes stored
     * messages only when it is true.
     */
    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        Map<String, EMConversation> mine = all.get(EMClient.getInstance().getCurrentUser());
        return mine != null && mine.remove(id) != null;
    }

    /** A message of the current user's, by id. */
    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation c : getAllConversations().values()) {
            EMMessage m = c.find(msgId);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    /** Marks a received message read, on both the reader's and the sender's side. */
    public void ackMessageRead(String to, String msgId) throws HyphenateException {
        String me = EMClient.getInstance().getCurrentUser();
        EMConversation c = me == null ? null : conversation(me, to, EMConversation.EMConversationType.Chat, false);
        EMMessage m = c == null ? null : c.find(msgId);
        if (m == null) {
            throw new HyphenateException("message not found: " + msgId);
        }
        m.acked = true;
        EMConversation theirs = conversation(to, me, EMConversation.EMConversationType.Chat, false);
        EMMessage s = theirs == null ? null : theirs.find(msgId);
        if (s != null) {
            s.acked = true;
        }
    }

    /**
     * Delivery finishes within this call and onProgress is never called; the real SDK sends over
     * the network and calls back off the main thread.
     */
    public void sendMessage(final EMMessage message) {
        final String me = EMClient.getInstance().getCurrentUser();
        message.status = EMMessage.Status.INPROGRESS;
        final String error = me == null ? "not logged in" : send(message, me);
        message.status = error == null ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
        final com.hyphenate.EMCallBack cb = message.callback;
        if (cb != null) {
            EMClient.post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        cb.onSuccess();
                    } else {
                        cb.onError(1, error);
                    }
                }
            });
        }
    }

    /** Stores message as sent by sender and hands a copy to each recipient; returns an error or null. */
    String send(EMMessage message, String sender) {
        List<String> to;
        if (message.chatType == EMMessage.ChatType.GroupChat) {
            EMGroup g = EMClient.getInstance().groupManager().group(message.to);
            if (g == null || !g.members.contains(sender)) {
                return "not a member of group " + message.to;
            }
            to = new ArrayList<>(g.members);
            to.remove(sender);
        } else if (message.chatType == EMMessage.ChatType.Chat) {
            to = Collections.singletonList(message.to);
        } else {
            // A ChatRoom message reaches nobody here; the real SDK delivers it to the room's
            // members.
            to = Collections.emptyList();
        }
        EMConversation.EMConversationType type = EMConversation.EMConversationType.values()[message.chatType.ordinal()];
        message.from = sender;
        message.direct = EMMessage.Direct.SEND;
        conversation(sender, message.to, type, true).add(message);
        for (String user : to) {
            EMMessage copy = message.received();
            conversation(user, copy.getUserName(), type, true).add(copy);
            if (user.equals(EMClient.getInstance().getCurrentUser())) {
                final List<EMMessage> list = Collections.singletonList(copy);
                EMClient.post(new Runnable() {
                    @Override
                    public void run() {
                        for (EMMessageListener l : listeners) {
                            l.onMessageReceived(list);
                        }
                    }
                });
            }
        }
        return null;
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    synchronized void reset() {
        all.clear();
    }
}
