// Stand-in for the Alibaba OpenIM SDK (not served on Maven Central): the IM kit of one user. No
// server is reached: login and logout report nothing by themselves and keep the callback, so that a
// test can hand it the result, as the server would (answer). Unread counts are the conversations'
// own counters (no conversation at start, so 0).
package com.alibaba.mobileim;

import android.content.Intent;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.login.YWLoginState;

import java.util.ArrayList;
import java.util.List;

public class YWIMKit {

    private final String userId;
    private final String appKey;
    private boolean enableNotification;
    private String appName;
    private int resId;
    private final YWIMCore imCore = new YWIMCore();
    private final LoginService loginService = new LoginService();
    private final ConversationService conversationService = new ConversationService();

    YWIMKit(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    public void setEnableNotification(boolean enableNotification) {
        this.enableNotification = enableNotification;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public IYWConversationService getConversationService() {
        return conversationService;
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    public YWIMCore getIMCore() {
        return imCore;
    }

    /**
     * The intent that opens the chat with the contact.
     */
    public Intent getChattingActivityIntent(EServiceContact contact) {
        // This stub always gives an empty Intent with no action or component, whatever the
        // contact, unlike the OpenIM SDK, whose intent starts its chatting screen.
        return new Intent();
    }

    public int getUnreadCount() {
        return conversationService.getAllUnreadCount();
    }

    /**
     * The IM server's answer to the pending login or logout: code 0 calls onSuccess (the user is
     * then logged in, or out), any other code calls onError(code, info).
     */
    public void answer(int code, String info) {
        boolean login = loginService.loginCallback != null;
        IWxCallback callback = login ? loginService.loginCallback : loginService.logoutCallback;
        loginService.loginCallback = null;
        loginService.logoutCallback = login ? loginService.logoutCallback : null;
        if (code == 0) {
            imCore.setLoginState(login ? YWLoginState.success : YWLoginState.disconnect);
            callback.onSuccess();
        } else {
            callback.onError(code, info);
        }
    }

    private static class LoginService implements IYWLoginService {

        private YWLoginParam loginParam;
        private IWxCallback loginCallback;
        private IWxCallback logoutCallback;

        @Override
        public void login(YWLoginParam param, IWxCallback callback) {
            loginParam = param;
            loginCallback = callback;
        }

        @Override
        public void logout(IWxCallback callback) {
            logoutCallback = callback;
        }
    }

    /**
     * A conversation is made when a chat starts. The stand-in starts none, so the list stays empty
     * and a look-up by user id finds nothing.
     */
    private static class ConversationService implements IYWConversationService {

        private final List<YWConversation> conversations = new ArrayList<YWConversation>();
        private final List<IYWConversationUnreadChangeListener> listeners = new ArrayList<IYWConversationUnreadChangeListener>();

        @Override
        public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
            // Listeners are only stored and never called in this stub, unlike the SDK, which calls
            // onUnreadChange when the total changes.
            listeners.add(listener);
        }

        @Override
        public void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
            listeners.remove(listener);
        }

        @Override
        public List<YWConversation> getConversationList() {
            return conversations;
        }

        @Override
        public YWConversation getConversationByUserId(String userId) {
            return null;
        }

        @Override
        public YWConversation getConversationByUserId(String userId, String appKey) {
            return null;
        }

        @Override
        public int getAllUnreadCount() {
            int count = 0;
            for (YWConversation conversation : conversations) {
                count += conversation.getUnreadCount();
            }
            return count;
        }
    }
}
