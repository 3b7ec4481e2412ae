/*
 * Scrolls the product pager back to its first page when tapped and logs the action.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.util.EventTracker;

class BackToTopClickListener implements View.OnClickListener {
    final ProductFragment productFragment;

    BackToTopClickListener(ProductFragment productFragment) {
        this.productFragment = productFragment;
    }

    @Override public void onClick(View v) {
        // Page 0 is the top of the pager, and the true flag animates the scroll instead of
        // jumping.
        productFragment.productPager.setCurrentItem(0, true);
        EventTracker.trackProductPageAction(productFragment.getActivity(), "product_page_back_to_top_click");
    }
}
