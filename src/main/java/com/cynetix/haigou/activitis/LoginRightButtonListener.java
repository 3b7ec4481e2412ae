/*
 * Forwards the login page's top-right button tap to the listener held on LoginActivity, which
 * decides what the tap does.
 */
package com.cynetix.haigou.activitis;

import android.view.View;

/**
 * 右上角按钮（登录页为注册）
 */
class LoginRightButtonListener implements View.OnClickListener{

    final LoginActivity activity;

    LoginRightButtonListener(LoginActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onClick(View view) {

        // Nothing happens when no listener is set on the activity.
        if (activity.listener != null) {

            activity.listener.onRightButtonClick();

        }

    }
}
