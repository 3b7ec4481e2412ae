/*
 * Opens CouponListFragment from the order confirmation page, handing it the order's discounts and
 * keeping the confirmation page on the back stack.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;

/**
 * 确认订单页点击优惠券：打开选择优惠券页（1048835），列出本单可用的优惠券。选中的优惠券经
 * Discount.setSelectedDiscount 交回，返回本页时在 onActivityCreated 里取用。
 */
class OpenCouponClickListener implements View.OnClickListener {
    final ConfirmOrderFragment fragment;

    OpenCouponClickListener(ConfirmOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CouponListFragment couponList = CouponListFragment.newInstance(1048835);
        // The list is put into the Bundle that newInstance already created, so newInstance must
        // return a fragment whose arguments are not null.
        couponList.getArguments().putParcelableArrayList("discountList", fragment.discounts);
        fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, couponList).addToBackStack(MainActivity.currentFragmentTag).commit();
    }
}
