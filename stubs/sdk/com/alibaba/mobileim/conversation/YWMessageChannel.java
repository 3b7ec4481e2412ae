// Stand-in for the Alibaba OpenIM SDK (not served on Maven Central): makes chat messages.
package com.alibaba.mobileim.conversation;

public class YWMessageChannel {

    private YWMessageChannel() {
    }

    /**
     * A message that tells the other side which goods the user is looking at.
     */
    public static YWMessage createGoodsFocusMessage(String goodsId) {
        return new YWMessage(goodsId);
    }
}
