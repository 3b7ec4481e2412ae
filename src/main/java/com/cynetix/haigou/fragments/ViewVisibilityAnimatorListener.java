/*
 * Shows the toast image for exactly as long as its animation runs.
 */
package com.cynetix.haigou.fragments;

import android.animation.Animator;
import android.view.View;

class ViewVisibilityAnimatorListener implements Animator.AnimatorListener {
    final ProductFragment productFragment;

    ViewVisibilityAnimatorListener(ProductFragment productFragment) {
        this.productFragment = productFragment;
    }

    @Override public void onAnimationStart(Animator animation) {
        productFragment.toastImage.setVisibility(View.VISIBLE);
    }

    /**
     * A cancelled animation also ends here, so the image never stays visible after the animation
     * stops.
     */
    @Override public void onAnimationEnd(Animator animation) {
        productFragment.toastImage.setVisibility(View.GONE);
    }

    @Override public void onAnimationCancel(Animator animation) {

    }

    @Override public void onAnimationRepeat(Animator animation) {

    }
}
