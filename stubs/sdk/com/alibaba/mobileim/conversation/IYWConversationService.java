// Stand-in for the Alibaba OpenIM SDK (not served on Maven Central): the user's conversations and
// their unread counts.
package com.alibaba.mobileim.conversation;

import java.util.List;

public interface IYWConversationService {

    void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener);

    void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener);

    List<YWConversation> getConversationList();

    YWConversation getConversationByUserId(String userId);

    YWConversation getConversationByUserId(String userId, String appKey);

    int getAllUnreadCount();
}
