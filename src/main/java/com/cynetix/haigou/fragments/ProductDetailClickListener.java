/*
 * Opens the product detail dialog for a product tapped on the product page and logs the tap.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.util.EventTracker;

class ProductDetailClickListener implements View.OnClickListener {
    final ProductFragment productFragment;
    final Product product;

    ProductDetailClickListener(ProductFragment productFragment, Product product) {
        this.productFragment = productFragment;
        this.product = product;
    }

    @Override public void onClick(View v) {
        // The tapped view is passed along as the dialog's anchor.
        productFragment.showProductDialog(v, product);
        EventTracker.trackProductPageAction(productFragment.getActivity(), "product_page_product_detail_click");
    }
}
