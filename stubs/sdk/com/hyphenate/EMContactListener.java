// Stand-in for the Hyphenate chat SDK's EMContactListener: told on the main thread when a user invites the current user
// and when a user becomes the current user's contact.
package com.hyphenate;

/**
 * The real SDK calls these off the main thread.
 */
public interface EMContactListener {
    void onContactInvited(String username, String reason);

    void onContactAdded(String username);
}
