// Stand-in for the Umeng share SDK (not served on Maven Central): the activity Sina Weibo returns to
// after a share. WBShareActivity extends it and adds nothing.
package com.umeng.socialize.media;

import android.app.Activity;

/**
 * Empty here, while Umeng's version handles the Weibo share response.
 */
public class WBShareCallBackActivity extends Activity {
}
