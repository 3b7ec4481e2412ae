/*
 * Empties the nickname field on EditNickNameFragment and brings up the soft keyboard on it, so the
 * user can type a new name right away.
 */
package com.cynetix.haigou.fragments;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 清空小主昵称监听
 * ClassName: ClearNickNameClickListener
 */
class ClearNickNameClickListener implements View.OnClickListener {
    final EditNickNameFragment fragment;

    ClearNickNameClickListener(EditNickNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Focus is requested first because showSoftInput only opens the keyboard for a view that
        // has focus.
        fragment.nickNameEdit.requestFocus();
        fragment.nickNameEdit.setText("");
        InputMethodManager manager = (InputMethodManager) fragment.nickNameEdit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(fragment.nickNameEdit, 0);
    }
}
