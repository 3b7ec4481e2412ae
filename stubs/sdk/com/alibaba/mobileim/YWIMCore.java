// Stand-in for the Alibaba OpenIM SDK (not served on Maven Central): the IM connection of one user.
// No server is reached, so it stays disconnected.
package com.alibaba.mobileim;

import com.alibaba.mobileim.login.YWLoginState;

public class YWIMCore {

    private YWLoginState loginState = YWLoginState.disconnect;

    YWIMCore() {
    }

    public YWLoginState getLoginState() {
        return loginState;
    }
}
