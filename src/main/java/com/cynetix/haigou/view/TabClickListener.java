/*
 * Click handler for one tab of a LinearTabView: a tap moves the tab view's ViewPager to the page
 * index stored when the listener was made.
 */
package com.cynetix.haigou.view;

import android.view.View;

/**
 * 点击标签切换到对应页
 */
class TabClickListener implements View.OnClickListener {
    final LinearTabView tabView;
    final int position;

    TabClickListener(LinearTabView tabView, int position) {
        this.tabView = tabView;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        tabView.viewPager.setCurrentItem(position);
    }
}
