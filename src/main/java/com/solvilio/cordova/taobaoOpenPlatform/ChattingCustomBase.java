/*
 * Default bubble-style hooks: each getter gives a drawable resource id for a left or right text or
 * image message, and this base returns 0 for all four.
 */
package com.solvilio.cordova.taobaoOpenPlatform;

import com.alibaba.mobileim.aop.Pointcut;

/**
 * 消息样式定制的基类. The seasonal styles (ChattingCustomAdvice*) override the four bubble
 * backgrounds; 0 keeps the IM kit's own bubble.
 */
public class ChattingCustomBase {

    public ChattingCustomBase(Pointcut pointcut) {
    }

    public int getLeftTextMsgBackgroundResId() {
        return 0;
    }

    public int getRightTextMsgBackgroundResId() {
        return 0;
    }

    public int getLeftImageMsgBackgroundResId() {
        return 0;
    }

    public int getRightImageMsgBackgroundResId() {
        return 0;
    }
}
