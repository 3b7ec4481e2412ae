/*
 * Click handler that takes a bitmap of the product page now shown in ProductFragment's pager and
 * opens ShareDialog with it and the product fixed at construction.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.dialogs.ShareDialog;
import com.cynetix.haigou.entity.Product;

/**
 * Opens the share dialog for the product on the current page.
 */
class ShareClickListener implements View.OnClickListener {
    final ProductFragment productFragment;
    /**
     * Set once when the listener is made, while the bitmap is taken at click time, so it follows
     * whichever page is visible.
     */
    final Product product;

    ShareClickListener(ProductFragment productFragment, Product product) {
        this.productFragment = productFragment;
        this.product = product;
    }

    /**
     * The cast to VerticalPagerItem needs every page the adapter returns to be that type;
     * otherwise a ClassCastException is thrown before the dialog opens.
     */
    @Override public void onClick(View v) {
        // The bitmap of the current pager page is cached on the fragment and passed to the dialog.
        productFragment.cachedBitmap = ((VerticalPagerItem) productFragment.pagerAdapter.instantiateItem(productFragment
                .productPager, productFragment.currentPosition)).getPageBitmap();
        ShareDialog dialog = new ShareDialog(productFragment.getActivity(), product, productFragment.cachedBitmap,
                productFragment.getView(), productFragment.handler);
        dialog.show();
    }
}
