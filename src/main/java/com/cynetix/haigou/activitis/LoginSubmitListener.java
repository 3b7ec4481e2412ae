package com.cynetix.haigou.activitis;

import android.view.View;

/**
 * 登录
 */
class LoginSubmitListener implements View.OnClickListener{

    final LoginActivity activity;

    LoginSubmitListener(LoginActivity activity) {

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
