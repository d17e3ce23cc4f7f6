// The chat stand-in's own entry (not part of the Hyphenate SDK): lets a test or the phone act as another user.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.Map;

public class EMStandIn {
    /** from sends text (with attrs, may be null) to the current user; message listeners are told. */
    public static EMMessage receiveTextMessage(String from, String text, Map<String, Object> attrs) {
        EMMessage m = EMMessage.createTxtSendMessage(text, EMClient.getInstance().getCurrentUser());
        if (attrs != null) {
            m.attrs.putAll(attrs);
        }
        EMClient.getInstance().chatManager().send(m, from);
        m.status = EMMessage.Status.SUCCESS;
        return m;
    }

    /** otherUser accepts the current user's friend invitation: both become contacts. */
    public static void acceptInvitationAs(String otherUser) throws HyphenateException {
        EMClient.getInstance().contactManager().accept(EMClient.getInstance().getCurrentUser(), otherUser);
    }

    /** otherUser invites the current user to be friends. */
    public static void inviteAs(String otherUser) throws HyphenateException {
        EMClient.getInstance().contactManager().invite(otherUser, EMClient.getInstance().getCurrentUser(), null);
    }

    /** Makes a group owned by owner with the given members; returns it (its id is getGroupId()). */
    public static EMGroup createGroup(String owner, String name, String description, String... members) {
        return EMClient.getInstance().groupManager().create(owner, name, description, members);
    }

    /** The group's owner invites the current user into it. */
    public static void inviteToGroupAs(String groupId) {
        EMGroupManager m = EMClient.getInstance().groupManager();
        m.invite(groupId, m.group(groupId).owner, EMClient.getInstance().getCurrentUser(), null);
    }

    /** Clears every user, message, contact and group (for tests). */
    public static void reset() {
        EMClient.getInstance().reset();
    }
}
