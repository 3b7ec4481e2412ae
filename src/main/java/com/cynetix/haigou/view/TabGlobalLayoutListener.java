/*
 * Copies a LinearTabView's pager page into its currentPosition once the first layout is done, then
 * redraws the tab view.
 */
package com.cynetix.haigou.view;

import android.view.ViewTreeObserver;

/**
 * 标签布局完成后，把指示条移到当前页的标签下（只执行一次）
 */
class TabGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LinearTabView tabView;

    TabGlobalLayoutListener(LinearTabView tabView) {
        this.tabView = tabView;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering first makes this run once; otherwise every later layout pass would reset
        // currentPosition to the pager's page.
        tabView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        tabView.currentPosition = tabView.viewPager.getCurrentItem();
        tabView.invalidate();
    }
}
