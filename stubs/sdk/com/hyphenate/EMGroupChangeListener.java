// Stand-in for the Hyphenate chat SDK's EMGroupChangeListener: told on the main thread when the current user is invited into a group.
package com.hyphenate;

/**
 * The real SDK calls this off the main thread, beside many other group callbacks.
 */
public interface EMGroupChangeListener {
    void onInvitationReceived(String groupId, String groupName, String inviter, String reason);
}
