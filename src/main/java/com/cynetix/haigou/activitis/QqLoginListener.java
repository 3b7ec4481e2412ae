/*
 * Receives the Tencent SDK's IUiListener callbacks. Cancel, completion and error each only write a
 * debug log under MainActivity.TAG; neither the completion object nor the UiError is read.
 */
package com.cynetix.haigou.activitis;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class QqLoginListener implements IUiListener {

    final MainActivity activity;

    QqLoginListener(MainActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onCancel() {

        Log.d(MainActivity.TAG, "onCancel");

    }

    @Override
    public void onComplete(Object o) {

        Log.d(MainActivity.TAG, "onComplete");

    }

    @Override
    public void onError(UiError uiError) {

        Log.d(MainActivity.TAG, "onError");

    }
}
