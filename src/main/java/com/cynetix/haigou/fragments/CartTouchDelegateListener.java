package com.cynetix.haigou.fragments;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Widens the cart list's touch area to its parent's bounds.
 */
class CartTouchDelegateListener implements ViewTreeObserver.OnPreDrawListener {
    final CartFragment cartFragment;

    CartTouchDelegateListener(CartFragment cartFragment) {
        this.cartFragment = cartFragment;
    }

    /**
     * This runs before drawing because the parent's hit rect is valid only after layout.
     */
    @Override public boolean onPreDraw() {
        Rect delegateArea = new Rect();
        ((View) cartFragment.cartList.getParent()).getHitRect(delegateArea);
        ((View) cartFragment.cartList.getParent()).setTouchDelegate(new TouchDelegate(delegateArea, cartFragment
                .cartList));
        // Removed after one run so the delegate is installed once; returning true lets the frame
        // draw.
        cartFragment.cartList.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
