/*
 * Closes LoginActivity directly with finish(), bypassing any onBackPressed handling the back
 * button goes through.
 */
package com.cynetix.haigou.activitis;

import android.view.View;

/**
 * 左上角关闭按钮
 */
class LoginCloseListener implements View.OnClickListener{

    final LoginActivity activity;

    LoginCloseListener(LoginActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onClick(View view) {

        activity.finish();

    }
}
