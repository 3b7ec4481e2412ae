/*
 * An empty subclass of Umeng's Weibo share callback activity; it adds nothing.
 */
package com.solvilio.umeng;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
