// Stand-in for the Hyphenate chat SDK's EMMessageListener: told on the main thread when messages arrive.
package com.hyphenate.chat;

import java.util.List;

public interface EMMessageListener {
    /**
     * The SDK's listener also has command, read-receipt and delivery callbacks.
     */
    void onMessageReceived(List<EMMessage> messages);
}
