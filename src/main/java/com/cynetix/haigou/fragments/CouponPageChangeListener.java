/*
 * Refreshes the coupon list on whichever page the coupon ViewPager settles on; scroll offsets and
 * scroll-state changes are ignored.
 */
package com.cynetix.haigou.fragments;

import android.support.v4.view.ViewPager;

class CouponPageChangeListener implements ViewPager.OnPageChangeListener {
     /**
      * Supplies viewPager. Its adapter's instantiateItem returns the page fragment at the selected
      * position, which must be a CouponListFragment or the cast in onPageSelected throws.
      */
     final CouponFragment couponFragment;

    CouponPageChangeListener(CouponFragment couponFragment){
        super();
        this.couponFragment = couponFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //Nothing to do
    }

    // 切换到某页时刷新该页的优惠券列表
    @Override
    public void onPageSelected(int position) {
        ((CouponListFragment) couponFragment.viewPager.getAdapter().instantiateItem(couponFragment.viewPager, position)).refresh();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //Nothing to do
    }
}
