/*
 * Restores the activity window to full opacity whenever a popup on the product page closes.
 */
package com.cynetix.haigou.fragments;

import android.view.WindowManager;
import android.widget.PopupWindow;

class PopupAlphaResetListener implements PopupWindow.OnDismissListener {
    final ProductFragment productFragment;

    PopupAlphaResetListener(ProductFragment productFragment) {
        this.productFragment = productFragment;
    }

    @Override public void onDismiss() {
        WindowManager.LayoutParams params = productFragment.getActivity().getWindow().getAttributes();
        // An alpha of 1 means fully opaque, undoing any dimming set while the popup was open.
        params.alpha = 1f;
        productFragment.getActivity().getWindow().setAttributes(params);
    }
}
