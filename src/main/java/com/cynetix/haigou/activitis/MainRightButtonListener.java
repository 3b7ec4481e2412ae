/*
 * Handles MainActivity's toolbar right button. When the activity has a toolbarButtonListener, it
 * first closes the soft keyboard for the focused view and then calls that listener's
 * onRightButtonClick.
 */
package com.cynetix.haigou.activitis;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 工具栏右侧按钮：隐藏软键盘，交给当前页面处理
 */
class MainRightButtonListener implements View.OnClickListener {

    final MainActivity activity;

    MainRightButtonListener(MainActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onClick(View view) {

        // Does nothing without a toolbar button listener. The keyboard is hidden only when one is
        // set, before handing over.
        if (activity.toolbarButtonListener != null) {

            // 隐藏软键盘
            View v = activity.getCurrentFocus();

            // Without a focused view there is no window token to hide the keyboard with, so only
            // the handoff runs.
            if (v != null) {

                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(MainActivity.INPUT_METHOD_SERVICE);

                // HIDE_NOT_ALWAYS leaves the keyboard showing if the user opened it explicitly.
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            activity.toolbarButtonListener.onRightButtonClick();

        }

    }
}
