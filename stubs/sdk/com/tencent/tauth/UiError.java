// Stand-in for the Tencent QQ SDK (not served on Maven Central): the error passed to
// IUiListener.onError. The app reads nothing from it.
package com.tencent.tauth;

public class UiError {
}
