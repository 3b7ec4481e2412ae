/*
 * Handles a tap on one coupon. The list fragment's status picks one of three outcomes: pop back to
 * the product page, request an exchange through the service API, or record the coupon as the
 * selected discount and go back one page. Any other status does nothing.
 */
package com.cynetix.haigou.fragments;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.Discount;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.view.SZSSToast;

class DiscountClickListener implements View.OnClickListener{
    final CouponListFragment.CouponAdapter adapter;
    final Discount discount;

    DiscountClickListener(CouponListFragment.CouponAdapter couponAdapter,Discount discount){
        super();
        this.adapter = couponAdapter;
        this.discount = discount;
    }

    public void onClick(View v) {
        // POP_BACK_STACK_INCLUSIVE with ProductFragment.TAG pops back-stack entries down to the
        // topmost one with that name, including that entry.
        if (adapter.couponListFragment.status == 1048833) {
            // 返回到商品页面
            adapter.couponListFragment.getActivity().getSupportFragmentManager().popBackStack(ProductFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (adapter.couponListFragment.status == 1048834) {
            // 兑换优惠券
            if (discount.getPoint() != 0 && User.getLoginUser().getUserLevel() != 1) {
                // A coupon with a non-zero point cost is refused unless the user's level is 1; a
                // coupon costing 0 points goes to the exchange request at any level.
                SZSSToast.makeText(adapter.couponListFragment.getActivity(), "对不起，只有变身主人才能使用松鼠币领取优惠券", Toast.LENGTH_SHORT).show();
            }
            else {
                // The coupon is stored on the list fragment before the request is sent. The reply
                // is delivered to that fragment's handler under CouponListFragment.TAG.
                adapter.couponListFragment.selectedDiscount = discount;
                ServiceApi.getInstance().exchangeDiscount(adapter.couponListFragment.getActivity(), adapter.couponListFragment.handler, CouponListFragment.TAG, discount.getDiscountGuid());
            }
        } else if (adapter.couponListFragment.status == 1048835) {
            // 选中优惠券后返回上一页
            Discount.setSelectedDiscount(discount);
            // The choice is passed back through Discount.setSelectedDiscount rather than as a
            // result, and then one back-stack entry is popped.
            adapter.couponListFragment.getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
