/*
 * Routes a tap on an order's refund button to the matching screen. It chooses between the existing
 * refund's detail view and a new refund form in one of two modes, or shows a toast when the order
 * is gone.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.entity.Order;
import com.cynetix.haigou.view.SZSSToast;

class OrderRefundClickListener implements View.OnClickListener {
    final OrderListFragment.OrderAdapter adapter;
    final Order order;

    OrderRefundClickListener(OrderListFragment.OrderAdapter adapter, Order order) {
        this.adapter = adapter;
        this.order = order;
    }

    @Override public void onClick(View v) {
        // A null order is treated as deleted.
        if (order != null) {
            // A refund is already in progress: show its details instead of starting a new one
            if (order.getRefundType() == 1 || order.getRefundType() == 2) {
                adapter.fragment.getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_content, DrawBackDetailFragment.newInstance(order))
                        .addToBackStack(MainActivity.currentFragmentTag).commit();
            } else {
                // Order type 1 with package status 0 opens the refund form in mode 2. Every other
                // order without an active refund opens it in mode 0, for example type 1 with
                // package status 1, or any other order type.
                if (order.getOrderType() == 1 && order.getPackageStatus() == 0) {
                    adapter.fragment.getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_content, DrawBackFragment.newInstance(order, 2))
                            .addToBackStack(MainActivity.currentFragmentTag).commit();
                } else {
                    adapter.fragment.getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_content, DrawBackFragment.newInstance(order, 0))
                            .addToBackStack(MainActivity.currentFragmentTag).commit();
                }
            }
        } else {
            // Only reached when the order is null; the toast says the order has been deleted and
            // no navigation happens.
            SZSSToast.makeText(adapter.fragment.getActivity(), "该订单已被删除", Toast.LENGTH_SHORT).show();
        }
    }
}
