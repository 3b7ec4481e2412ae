// Stand-in for the Umeng share SDK (not served on Maven Central): the platforms UmengPlugin shares to
// and signs in with. toString() is the enum name ("WEIXIN_CIRCLE", ...), which the plugin lowercases
// into its JS answer.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA,
    QQ,
    QZONE
}
