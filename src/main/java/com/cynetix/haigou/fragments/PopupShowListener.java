/*
 * Shows the product detail popup only once its image has loaded.
 */
package com.cynetix.haigou.fragments;

import android.view.Gravity;

import com.cynetix.haigou.dialogs.OrderCommentPopupWindow;
import com.cynetix.haigou.dialogs.ProductDetailPopup;

class PopupShowListener implements ProductDetailPopup.ImageReadyListener {
    final ProductFragment productFragment;

    PopupShowListener(ProductFragment productFragment) {
        this.productFragment = productFragment;
    }

    @Override public void onImageReady(OrderCommentPopupWindow popup) {
        // It is anchored at the bottom of the fragment's root view with no offset.
        popup.showAtLocation(productFragment.getView(), Gravity.BOTTOM, 0, 0);
    }
}
