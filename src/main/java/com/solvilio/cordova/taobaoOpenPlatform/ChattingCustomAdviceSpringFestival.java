/*
 * Picks the SpringFestival theme's chat bubble backgrounds: each override returns a fixed drawable
 * resource ID for a left or right, text or image message.
 */
package com.solvilio.cordova.taobaoOpenPlatform;

import com.alibaba.mobileim.aop.Pointcut;
import com.cynetix.haigou.R;

/**
 * 消息样式定制
 */

public class ChattingCustomAdviceSpringFestival extends ChattingCustomBase {

    /**
     * Passes the pointcut unchanged to ChattingCustomBase; this class sets up nothing else.
     */
    public ChattingCustomAdviceSpringFestival(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * Id 1, the lowest of the ids 1 to 4 that these four theme classes use.
     */
    public static final int id = 1;
    public static final String name = "SpringFestival";



    @Override
    public int getLeftTextMsgBackgroundResId() {
        return R.drawable.impop_spring_festival_lt;
    }

    @Override
    public int getRightTextMsgBackgroundResId() {
        return R.drawable.impop_spring_festival_rt;
    }

    @Override
    public int getLeftImageMsgBackgroundResId() {
        return R.drawable.impop_spring_festival_lp;
    }

    @Override
    public int getRightImageMsgBackgroundResId() {
        return R.drawable.impop_spring_festival_rp;
    }
}
