/*
 * Waits for the product page's first full layout, then measures positions, sets up the animators
 * and saves the content layout's width and height into static fields shared by every
 * ProductFragment.
 */
package com.cynetix.haigou.fragments;

import android.os.Build;
import android.util.Log;
import android.view.ViewTreeObserver;

class ProductImageSizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ProductFragment productFragment;

    ProductImageSizeLayoutListener(ProductFragment productFragment) {
        this.productFragment = productFragment;
    }

    @Override public void onGlobalLayout() {
        productFragment.measurePositions();
        productFragment.initAnimators();
        // Static fields keep these sizes after this fragment instance is gone, and a later
        // measurement overwrites them.
        ProductFragment.imageContentWidth = productFragment.contentLayout.getMeasuredWidth();
        ProductFragment.imageContentHeight = productFragment.contentLayout.getMeasuredHeight();
        Log.d(ProductFragment.TAG, "imageContentWidth=" + ProductFragment.imageContentWidth);
        Log.d(ProductFragment.TAG, "imageContentHeight=" + ProductFragment.imageContentHeight);
        // The listener is detached after its first call because global layout fires on every pass.
        // The deprecated name is needed below API 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) //noinspection deprecation
            productFragment.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        else
            productFragment.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
