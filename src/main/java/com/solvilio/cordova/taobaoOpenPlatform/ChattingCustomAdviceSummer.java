/*
 * Picks the Summer theme's chat bubble backgrounds: each override returns a fixed drawable
 * resource ID for a left or right, text or image message.
 */
package com.solvilio.cordova.taobaoOpenPlatform;

import com.alibaba.mobileim.aop.Pointcut;
import com.cynetix.haigou.R;

/**
 * 消息样式定制
 */

public class ChattingCustomAdviceSummer extends ChattingCustomBase {

    public ChattingCustomAdviceSummer(Pointcut pointcut) {
        super(pointcut);
    }

    public static final int id = 4;
    /**
     * The label "Summer" pairs with id 4; neither constant is read inside this class.
     */
    public static final String name = "Summer";



    @Override
    public int getLeftTextMsgBackgroundResId() {
        return R.drawable.impop_summer_lt;
    }

    @Override
    public int getRightTextMsgBackgroundResId() {
        return R.drawable.impop_summer_rt;
    }

    @Override
    public int getLeftImageMsgBackgroundResId() {
        return R.drawable.impop_summer_lp;
    }

    @Override
    public int getRightImageMsgBackgroundResId() {
        return R.drawable.impop_summer_rp;
    }
}
