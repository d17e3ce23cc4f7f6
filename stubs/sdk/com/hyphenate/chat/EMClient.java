// Stand-in for the Hyphenate chat SDK's EMClient: an in-process chat service (no server); login sets the current user.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Runs r on the main thread, after the current call returns. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Any non-empty name logs in and the password is ignored; the real SDK checks both with the
     * server.
     */
    public void login(final String username, String password, final EMCallBack callback) {
        final boolean ok = username != null && !username.isEmpty();
        if (ok) {
            currentUser = username;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess();
                    contactManager.deliver(username);
                    groupManager.deliver(username);
                } else {
                    callback.onError(1, "invalid user name");
                }
            }
        });
    }

    public void logout(boolean unbindToken, final EMCallBack callback) {
        currentUser = null;
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * True whenever someone is logged in; the real value follows the server connection.
     */
    public boolean isConnected() {
        return currentUser != null;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    void reset() {
        currentUser = null;
        chatManager.reset();
        contactManager.reset();
        groupManager.reset();
    }
}
