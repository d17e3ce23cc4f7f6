// Stand-in for the Hyphenate chat SDK's EMContactManager: keeps contacts and friend invitations in process.
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {
    private final Map<String, Set<String>> contacts = new HashMap<>();
    /** "inviter/invitee" of each pending invitation */
    private final Set<String> invitations = new HashSet<>();
    /** the reason of each invitation sent while its invitee was not logged in, by "inviter/invitee" */
    private final Map<String, String> waiting = new LinkedHashMap<>();
    private EMContactListener listener;

    private Set<String> of(String user) {
        Set<String> s = contacts.get(user);
        if (s == null) {
            contacts.put(user, s = new LinkedHashSet<>());
        }
        return s;
    }

    private static String me() throws HyphenateException {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            throw new HyphenateException("not logged in");
        }
        return me;
    }

    /**
     * Reads memory and returns at once; the real method blocks on a server request.
     */
    public synchronized List<String> getAllContactsFromServer() throws HyphenateException {
        return new ArrayList<>(of(me()));
    }

    /** Sends a friend invitation from the current user to username. */
    public void addContact(String username, String reason) throws HyphenateException {
        invite(me(), username, reason);
    }

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    /** Accepts the invitation username sent to the current user. */
    public void acceptInvitation(String username) throws HyphenateException {
        accept(username, me());
    }

    synchronized void invite(final String inviter, String invitee, final String reason) throws HyphenateException {
        if (inviter.equals(invitee) || of(inviter).contains(invitee)) {
            throw new HyphenateException("cannot invite " + invitee);
        }
        invitations.add(inviter + "/" + invitee);
        if (invitee.equals(EMClient.getInstance().getCurrentUser())) {
            tell(inviter, reason);
        } else {
            waiting.put(inviter + "/" + invitee, reason);
        }
    }

    private void tell(final String inviter, final String reason) {
        EMClient.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onContactInvited(inviter, reason);
                }
            }
        });
    }

    /** At user's login: the invitations that waited for user reach the listener, as from a chat server. */
    synchronized void deliver(String user) {
        for (Iterator<Map.Entry<String, String>> it = waiting.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> e = it.next();
            String[] k = e.getKey().split("/");
            if (k[1].equals(user)) {
                it.remove();
                tell(k[0], e.getValue());
            }
        }
    }

    synchronized void accept(String inviter, String invitee) throws HyphenateException {
        if (!invitations.remove(inviter + "/" + invitee)) {
            throw new HyphenateException("no invitation from " + inviter);
        }
        waiting.remove(inviter + "/" + invitee);
        of(inviter).add(invitee);
        of(invitee).add(inviter);
        String me = EMClient.getInstance().getCurrentUser();
        if (inviter.equals(me) || invitee.equals(me)) {
            final String added = inviter.equals(me) ? invitee : inviter;
            EMClient.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onContactAdded(added);
                    }
                }
            });
        }
    }

    synchronized void reset() {
        contacts.clear();
        invitations.clear();
        waiting.clear();
    }
}
