/*
 * Sets up a touch delegate for the cart's select-all check box once, just before the first draw,
 * when the parent's bounds are known.
 */
package com.cynetix.haigou.fragments;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Widens the select-all check box's touch area to its parent's bounds.
 */
class CartTouchDelegateListener implements ViewTreeObserver.OnPreDrawListener {
    final CartFragment cartFragment;

    CartTouchDelegateListener(CartFragment cartFragment) {
        this.cartFragment = cartFragment;
    }

    @Override public boolean onPreDraw() {
        Rect delegateArea = new Rect();
        ((View) cartFragment.selectAllCheckBox.getParent()).getHitRect(delegateArea);
        ((View) cartFragment.selectAllCheckBox.getParent()).setTouchDelegate(new TouchDelegate(delegateArea, cartFragment
                .selectAllCheckBox));
        // The listener removes itself so the delegate is built only once and not before every
        // frame.
        cartFragment.selectAllCheckBox.getViewTreeObserver().removeOnPreDrawListener(this);
        // Returning true lets the pending draw go ahead.
        return true;
    }
}
