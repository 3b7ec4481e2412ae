// Stand-in for the Alibaba OpenIM SDK (not served on Maven Central): sends messages into one
// conversation. No server is reached: a send reports nothing by itself, and the callback is kept
// so that a test can hand it the result, as the server would.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class YWMessageSender {

    private YWMessage message;
    private IWxCallback callback;

    YWMessageSender() {
    }

    public void sendMessage(YWMessage message, long timeout, IWxCallback callback) {
        this.message = message;
        this.callback = callback;
    }
}
