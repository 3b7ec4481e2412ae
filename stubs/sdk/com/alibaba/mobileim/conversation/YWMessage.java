// Stand-in for the Alibaba OpenIM SDK (not served on Maven Central): a chat message.
package com.alibaba.mobileim.conversation;

public class YWMessage {

    private final String content;

    YWMessage(String content) {
        this.content = content;
    }
}
