/*
 * Click handler that builds a fresh ShareProductDialog on each tap, anchored to MainActivity's
 * root layout, and stores it in ConfirmOrderFragment.shareDialog, replacing any earlier dialog.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.dialogs.ShareProductDialog;

/**
 * 确认订单页的分享按钮：打开分享对话框，选中的渠道交给 ConfirmOrderFragment.onSelected
 */
class ShowShareDialogListener implements View.OnClickListener {
    final ConfirmOrderFragment fragment;

    ShowShareDialogListener(ConfirmOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The fragment is passed as the dialog's callback target, and MainActivity.getInstance()
        // must not return null here.
        fragment.shareDialog = new ShareProductDialog(fragment.getActivity(), MainActivity.getInstance().getRootLayout(), fragment);
        fragment.shareDialog.show();
    }
}
