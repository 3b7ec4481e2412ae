// Stand-in for the Alibaba OpenIM SDK (not served on Maven Central): the callback that hears how a
// login, logout or message send went.
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {

    void onSuccess(Object... result);

    void onProgress(int progress);

    void onError(int code, String info);
}
