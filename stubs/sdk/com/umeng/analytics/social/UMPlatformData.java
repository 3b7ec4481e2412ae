// Stand-in for the Umeng analytics SDK (not served on Maven Central): UMPlatformData, the social
// event record the app hands to MobclickAgent.onSocialEvent. It only holds what it is given.
package com.umeng.analytics.social;

public class UMPlatformData {

    public enum UMedia {
        SINA_WEIBO, TENCENT_QQ, WEIXIN_FRIENDS, WEIXIN_CIRCLE
    }

    public enum GENDER {
        MALE
    }

    private final UMedia media;
    private final String usid;
    private GENDER gender;
    private String name;

    public UMPlatformData(UMedia media, String usid) {
        this.media = media;
        this.usid = usid;
    }

    public void setGender(GENDER gender) {
        this.gender = gender;
    }

    public void setName(String name) {
        this.name = name;
    }
}
