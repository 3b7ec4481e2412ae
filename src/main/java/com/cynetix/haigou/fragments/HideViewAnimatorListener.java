/*
 * Removes the advert group from the product layout once its hiding animation finishes.
 */
package com.cynetix.haigou.fragments;

import android.animation.Animator;
import android.view.View;

class HideViewAnimatorListener implements Animator.AnimatorListener {
    final ProductFragment productFragment;

    HideViewAnimatorListener(ProductFragment productFragment) {
        this.productFragment = productFragment;
    }

    @Override public void onAnimationStart(Animator animation) {

    }

    /**
     * Android calls onAnimationEnd after a cancel too, so the group ends up GONE even if the
     * animation is cut short.
     */
    @Override public void onAnimationEnd(Animator animation) {
        productFragment.advertGroup.setVisibility(View.GONE);
    }

    @Override public void onAnimationCancel(Animator animation) {

    }

    @Override public void onAnimationRepeat(Animator animation) {

    }
}
