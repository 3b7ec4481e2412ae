/*
 * Handles the product page's buy-now button by storing the product, switching the fragment to the
 * direct-purchase mode and opening the selection popup.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.util.EventTracker;

class BuyNowClickListener implements View.OnClickListener {
    final ProductFragment productFragment;
    final Product product;

    BuyNowClickListener(ProductFragment productFragment, Product product) {
        this.productFragment = productFragment;
        this.product = product;
    }

    @Override public void onClick(View v) {
        productFragment.currentProduct = product;
        // popupAction 2 sends the confirm tap down the direct-purchase path.
        productFragment.popupAction = 2;
        // Unlike add to cart, the popup always opens here, with no login check and no shortcut for
        // single-attribute products.
        productFragment.showSelectPopup();
        EventTracker.trackBuyButtonClick(productFragment.getActivity(), "buy_now_product");
    }
}
