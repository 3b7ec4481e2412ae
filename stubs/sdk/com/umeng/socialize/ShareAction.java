// Stand-in for the Umeng share SDK (not served on Maven Central): one share, to a chosen platform or
// through the platform panel. No platform app is reached: share() only reports onStart, and the
// registered listener waits in UMShareAPI for the platform's answer (see its onActivityResult).
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList;
    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;
    private UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /**
     * These setters return void, while Umeng's ShareAction returns itself from each so calls can
     * be chained.
     */
    public void setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
    }

    public void setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    public void withText(String text) {
        this.text = text;
    }

    public void withMedia(UMWeb web) {
        this.web = web;
    }

    public void withMedia(UMImage image) {
        this.image = image;
    }

    public void setCallback(UMShareListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the platform panel. The share starts only once a platform is picked on it, so nothing
     * is reported here.
     */
    public void open() {
        // No panel is shown here, unlike Umeng's share board.
        UMShareAPI.get(activity).share(null, listener);
    }

    /**
     * Starts the share to the platform set with setPlatform.
     */
    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        UMShareAPI.get(activity).share(platform, listener);
    }
}
