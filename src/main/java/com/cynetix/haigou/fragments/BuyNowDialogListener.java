/*
 * Buy-now callback of the product detail popup. It sets the same fragment state as the page
 * button, opens the selection popup, and logs under its own event name.
 */
package com.cynetix.haigou.fragments;

import com.cynetix.haigou.dialogs.ProductDetailPopup;
import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.util.EventTracker;

class BuyNowDialogListener implements ProductDetailPopup.BuyNowListener {
    final ProductFragment productFragment;
    final Product product;

    BuyNowDialogListener(ProductFragment productFragment, Product product) {
        this.productFragment = productFragment;
        this.product = product;
    }

    @Override public void onBuyNow() {
        productFragment.currentProduct = product;
        // popupAction 2 makes the confirm tap take the direct-purchase path.
        productFragment.popupAction = 2;
        productFragment.showSelectPopup();
        EventTracker.trackBuyButtonClick(productFragment.getActivity(), "buy_now_product_detail");
    }
}
