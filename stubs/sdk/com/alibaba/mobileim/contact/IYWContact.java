// Stand-in for the Alibaba OpenIM SDK (not served on Maven Central): a contact's profile as the app
// supplies it.
package com.alibaba.mobileim.contact;

public interface IYWContact {

    String getUserId();

    String getAppKey();

    String getAvatarPath();

    String getShowName();
}
