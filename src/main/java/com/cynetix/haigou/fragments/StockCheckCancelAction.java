/*
 * Action run when a stock check is cancelled. Its only effect is to dismiss ProductFragment's
 * popupWindow, and it changes no other fragment state.
 */
package com.cynetix.haigou.fragments;

import com.cynetix.haigou.api.Action;

/**
 * Closes the selection popup when the stock check is cancelled.
 */
class StockCheckCancelAction implements Action {
    final ProductFragment productFragment;

    StockCheckCancelAction(ProductFragment productFragment) {
        this.productFragment = productFragment;
    }

    /**
     * Called through Action with no arguments, so everything it needs comes from the fragment
     * reference.
     */
    @Override public void execute() {
        // The popup may not have been created yet, so it is checked for null first.
        if (productFragment.popupWindow != null) {
            productFragment.popupWindow.dismiss();
        }
    }
}
