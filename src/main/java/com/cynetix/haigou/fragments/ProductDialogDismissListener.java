package com.cynetix.haigou.fragments;

import com.cynetix.haigou.api.Action;

/**
 * Closes the selection popup when the product dialog ends.
 */
class ProductDialogDismissListener implements Action {
    final ProductFragment productFragment;

    ProductDialogDismissListener(ProductFragment productFragment) {
        this.productFragment = productFragment;
    }

    @Override public void execute() {
        // The popup may not have been created yet, so it is checked for null first.
        if (productFragment.popupWindow != null) {
            productFragment.popupWindow.dismiss();
        }
    }
}
