// Stand-in for the Alibaba OpenIM SDK (not served on Maven Central): the IM connection of one user.
// No server is reached: it is disconnected until a login is answered (YWIMKit.answer).
package com.alibaba.mobileim;

import com.alibaba.mobileim.login.YWLoginState;

public class YWIMCore {

    private YWLoginState loginState = YWLoginState.disconnect;

    YWIMCore() {
    }

    public YWLoginState getLoginState() {
        return loginState;
    }

    void setLoginState(YWLoginState loginState) {
        this.loginState = loginState;
    }
}
