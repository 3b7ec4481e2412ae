/*
 * Editor-action handler that calls EditAddressFragment.showAddressPicker when the keyboard reports
 * Next and ignores every other action id.
 */
package com.cynetix.haigou.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * 键盘下一步动作事件
 * ClassName: RegionPickerEditorListener
 */
class RegionPickerEditorListener implements TextView.OnEditorActionListener {
    final EditAddressFragment fragment;

    RegionPickerEditorListener(EditAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Next action opens the address picker. Returning false still lets the keyboard's
        // default handling run.
        switch (actionId) {
            // The KeyEvent argument is never read, so only actionId decides: Done, Go or any other
            // id falls through and does nothing.
            case EditorInfo.IME_ACTION_NEXT:
                fragment.showAddressPicker();
                break;
        }
        return false;
    }
}
