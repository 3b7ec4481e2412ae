// Stand-in for the Alibaba OpenIM SDK (not served on Maven Central): the state of the IM login. The
// numbers getValue() gives are the stand-in's own.
package com.alibaba.mobileim.login;

public enum YWLoginState {
    success(0),
    disconnect(1);

    private final int value;

    YWLoginState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
