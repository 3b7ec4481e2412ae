/*
 * Picks the Winter theme's chat bubble backgrounds: each override returns a fixed drawable
 * resource ID for a left or right, text or image message.
 */
package com.solvilio.cordova.taobaoOpenPlatform;

import com.alibaba.mobileim.aop.Pointcut;
import com.cynetix.haigou.R;

/**
 * 消息样式定制
 */

public class ChattingCustomAdviceWinter extends ChattingCustomBase {

    public ChattingCustomAdviceWinter(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * Id 2; static final, so it can be read as ChattingCustomAdviceWinter.id without an instance.
     */
    public static final int id = 2;
    public static final String name = "Winter";



    @Override
    public int getLeftTextMsgBackgroundResId() {
        return R.drawable.impop_winter_lt;
    }

    @Override
    public int getRightTextMsgBackgroundResId() {
        return R.drawable.impop_winter_rt;
    }

    @Override
    public int getLeftImageMsgBackgroundResId() {
        return R.drawable.impop_winter_lp;
    }

    @Override
    public int getRightImageMsgBackgroundResId() {
        return R.drawable.impop_winter_rp;
    }


}
