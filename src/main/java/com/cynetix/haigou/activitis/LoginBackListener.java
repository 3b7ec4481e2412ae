/*
 * Sends the top-left back button through LoginActivity.onBackPressed, the same path the system
 * back key takes.
 */
package com.cynetix.haigou.activitis;

import android.view.View;

/**
 * 左上角后退按钮
 */
class LoginBackListener implements View.OnClickListener{

    final LoginActivity activity;

    LoginBackListener(LoginActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
