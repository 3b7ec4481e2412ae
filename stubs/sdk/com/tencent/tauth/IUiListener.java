// Stand-in for the Tencent QQ SDK (not served on Maven Central): the listener the app implements for
// login, share and user-info results.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
