/*
 * Hides LoginActivity's soft keyboard when the attached view is clicked, using the window token of
 * whichever view holds focus.
 */
package com.cynetix.haigou.activitis;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class LoginHideKeyboardListener implements View.OnClickListener {

    final LoginActivity activity;

    LoginHideKeyboardListener(LoginActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onClick(View view) {

        // 隐藏软键盘
        View v = activity.getCurrentFocus();

        if (v != null) {

            InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(LoginActivity.INPUT_METHOD_SERVICE);

            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            inputmanger.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
