// Stand-in for the Alibaba OpenIM SDK (not served on Maven Central): one conversation, with its own
// unread counter (0 at start).
package com.alibaba.mobileim.conversation;

public class YWConversation {

    private final YWMessageSender messageSender = new YWMessageSender();
    private int unreadCount;

    YWConversation() {
    }

    public YWMessageSender getMessageSender() {
        return messageSender;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
