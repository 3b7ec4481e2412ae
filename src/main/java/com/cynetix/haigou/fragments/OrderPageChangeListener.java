/*
 * Loads orders for whichever page the order ViewPager selects. It gets that page's
 * OrderListFragment from the pager adapter and calls loadOrders with 1; the scroll and
 * scroll-state callbacks do nothing.
 */
package com.cynetix.haigou.fragments;

import android.support.v4.view.ViewPager;

/**
 * 滑动ViewPager
 */
class OrderPageChangeListener implements ViewPager.OnPageChangeListener {
	/**
	 * OrderFragment
	 */
	final OrderFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	OrderPageChangeListener(OrderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The cast requires every page the pager adapter supplies to be an OrderListFragment.
		OrderListFragment orderListFragment = (OrderListFragment) fragment.pagerAdapter.instantiateItem(fragment.viewPager, position);
		orderListFragment.loadOrders(1);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
