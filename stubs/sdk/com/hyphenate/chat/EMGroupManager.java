// Stand-in for the Hyphenate chat SDK's EMGroupManager: keeps groups, members and group invitations in process.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMGroupManager {
    private final Map<String, EMGroup> groups = new LinkedHashMap<>();
    /** "groupId/user" of each pending invitation */
    private final Set<String> invitations = new HashSet<>();
    /** inviter and reason of each invitation sent while its invitee was not logged in, by "groupId/user" */
    private final Map<String, String[]> waiting = new LinkedHashMap<>();
    private int seq;
    private EMGroupChangeListener listener;

    public void setGroupChangeListener(EMGroupChangeListener listener) {
        this.listener = listener;
    }

    synchronized EMGroup group(String id) {
        return groups.get(id);
    }

    synchronized EMGroup create(String owner, String name, String description, String... members) {
        EMGroup g = new EMGroup("group" + (++seq), name, description, owner);
        for (String m : members) {
            if (!g.members.contains(m)) {
                g.members.add(m);
            }
        }
        groups.put(g.id, g);
        return g;
    }

    /** A group the current user is a member of, else null. */
    public synchronized EMGroup getGroup(String groupId) {
        EMGroup g = groups.get(groupId);
        return g != null && g.members.contains(EMClient.getInstance().getCurrentUser()) ? g : null;
    }

    /** The groups the current user is a member of. */
    public synchronized List<EMGroup> getAllGroups() {
        List<EMGroup> mine = new ArrayList<>();
        for (EMGroup g : groups.values()) {
            if (g.members.contains(EMClient.getInstance().getCurrentUser())) {
                mine.add(g);
            }
        }
        return mine;
    }

    public synchronized EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        EMGroup g = groups.get(groupId);
        if (g == null) {
            throw new HyphenateException("group not found: " + groupId);
        }
        return g;
    }

    /**
     * A no-op: groups live only in memory here, while the real SDK loads them from its local
     * database.
     */
    public void loadAllGroups() {
    }

    private EMGroup mine(String groupId, boolean owner) throws HyphenateException {
        EMGroup g = getGroupFromServer(groupId);
        String me = EMClient.getInstance().getCurrentUser();
        if (!g.members.contains(me) || owner != me.equals(g.owner)) {
            throw new HyphenateException(owner ? "only the owner may do this" : "not allowed");
        }
        return g;
    }

    public synchronized void leaveGroup(String groupId) throws HyphenateException {
        mine(groupId, false).members.remove(EMClient.getInstance().getCurrentUser());
    }

    /**
     * Members get no onGroupDestroyed here, unlike in the real SDK.
     */
    public synchronized void destroyGroup(String groupId) throws HyphenateException {
        groups.remove(mine(groupId, true).id);
    }

    public synchronized void addUsersToGroup(String groupId, String[] newMembers) throws HyphenateException {
        EMGroup g = mine(groupId, true);
        for (String m : newMembers) {
            if (!g.members.contains(m)) {
                g.members.add(m);
            }
        }
    }

    public synchronized void inviteUser(String groupId, String[] users, String reason) throws HyphenateException {
        EMGroup g = getGroupFromServer(groupId);
        if (!g.members.contains(EMClient.getInstance().getCurrentUser())) {
            throw new HyphenateException("not a member of group " + groupId);
        }
        for (String u : users) {
            invite(groupId, EMClient.getInstance().getCurrentUser(), u, reason);
        }
    }

    synchronized void invite(final String groupId, final String inviter, String user, final String reason) {
        invitations.add(groupId + "/" + user);
        if (user.equals(EMClient.getInstance().getCurrentUser())) {
            tell(groupId, inviter, reason);
        } else {
            waiting.put(groupId + "/" + user, new String[]{inviter, reason});
        }
    }

    private void tell(final String groupId, final String inviter, final String reason) {
        final EMGroup g = groups.get(groupId);
        EMClient.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && g != null) {
                    listener.onInvitationReceived(groupId, g.name, inviter, reason);
                }
            }
        });
    }

    /** At user's login: the group invitations that waited for user reach the listener, as from a chat server. */
    synchronized void deliver(String user) {
        for (Iterator<Map.Entry<String, String[]>> it = waiting.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String[]> e = it.next();
            String[] k = e.getKey().split("/");
            if (k[1].equals(user)) {
                it.remove();
                tell(k[0], e.getValue()[0], e.getValue()[1]);
            }
        }
    }

    /**
     * The removed user gets no onUserRemoved here, unlike in the real SDK.
     */
    public synchronized void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        EMGroup g = mine(groupId, true);
        if (username.equals(g.owner) || !g.members.remove(username)) {
            throw new HyphenateException("cannot remove " + username);
        }
    }

    /**
     * inviter is ignored and no one is told of the acceptance; the real SDK notifies the inviter
     * through onInvitationAccepted.
     */
    public synchronized void acceptInvitation(String groupId, String inviter) throws HyphenateException {
        String me = EMClient.getInstance().getCurrentUser();
        EMGroup g = getGroupFromServer(groupId);
        if (!invitations.remove(groupId + "/" + me)) {
            throw new HyphenateException("no invitation to group " + groupId);
        }
        if (!g.members.contains(me)) {
            g.members.add(me);
        }
    }

    synchronized void reset() {
        groups.clear();
        invitations.clear();
        waiting.clear();
    }
}
