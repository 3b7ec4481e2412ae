// Stand-in for the Alibaba OpenIM SDK (not served on Maven Central): hears that the total unread
// count changed.
package com.alibaba.mobileim.conversation;

public interface IYWConversationUnreadChangeListener {

    void onUnreadChange();
}
