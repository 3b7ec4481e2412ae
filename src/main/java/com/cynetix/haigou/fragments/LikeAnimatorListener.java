/*
 * Drives the favorite icon during the like animation: it shows the selected image while running,
 * then re-enables the icon and restores its normal selector.
 */
package com.cynetix.haigou.fragments;

import android.animation.Animator;

import com.cynetix.haigou.R;

class LikeAnimatorListener implements Animator.AnimatorListener {
    final ProductFragment productFragment;

    LikeAnimatorListener(ProductFragment productFragment) {
        this.productFragment = productFragment;
    }

    @Override public void onAnimationStart(Animator animation) {
        productFragment.favoriteIcon.setImageResource(R.mipmap.fragment_product_item_like_selected);
    }

    /**
     * Cancelling an Animator also leads here, so the icon always becomes tappable again once the
     * animation stops.
     */
    @Override public void onAnimationEnd(Animator animation) {
        productFragment.favoriteIcon.setEnabled(true);
        productFragment.favoriteIcon.setImageResource(R.drawable.fragment_product_item_like_cancel_selector);
    }

    @Override public void onAnimationCancel(Animator animation) {

    }

    @Override public void onAnimationRepeat(Animator animation) {

    }
}
