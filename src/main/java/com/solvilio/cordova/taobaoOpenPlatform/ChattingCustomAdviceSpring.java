/*
 * Picks the Spring theme's chat bubble backgrounds: each override returns a fixed drawable
 * resource ID for a left or right, text or image message.
 */
package com.solvilio.cordova.taobaoOpenPlatform;

import com.alibaba.mobileim.aop.Pointcut;
import com.cynetix.haigou.R;

/**
 * 消息样式定制
 */

public class ChattingCustomAdviceSpring extends ChattingCustomBase {

    public ChattingCustomAdviceSpring(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * Id 3 here; the sibling theme classes use 1, 2 and 4, so each of the four has its own id.
     */
    public static final int id = 3;
    public static final String name = "Spring";



    @Override
    public int getLeftTextMsgBackgroundResId() {
        return R.drawable.impop_spring_lt;
    }

    @Override
    public int getRightTextMsgBackgroundResId() {
        return R.drawable.impop_spring_rt;
    }

    @Override
    public int getLeftImageMsgBackgroundResId() {
        return R.drawable.impop_spring_lp;
    }

    @Override
    public int getRightImageMsgBackgroundResId() {
        return R.drawable.impop_spring_rp;
    }
}
