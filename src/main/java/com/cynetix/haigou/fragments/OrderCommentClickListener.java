/*
 * Opens the comment screen for one order from the order list.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.entity.Order;

class OrderCommentClickListener implements View.OnClickListener {
    final OrderListFragment.OrderAdapter adapter;
    final Order order;

    OrderCommentClickListener(OrderListFragment.OrderAdapter adapter, Order order) {
        this.adapter = adapter;
        this.order = order;
    }

    @Override public void onClick(View v) {
        // The order list's content is replaced and pushed onto the back stack, so Back returns to
        // the list.
        adapter.fragment.getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, OrderCommentFragment.newInstance(order))
                .addToBackStack(MainActivity.currentFragmentTag).commit();
    }
}
