/*
 * Opens the logistics list for one order row, using that row's order and the adapter through which
 * it reaches the list fragment's activity; the transaction goes on the back stack under
 * MainActivity.currentFragmentTag.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.entity.Order;

/**
 * 物流
 */
class OrderListExpressClickListener implements View.OnClickListener {
	final Order order;

	final OrderListFragment.OrderAdapter adapter;

	OrderListExpressClickListener(OrderListFragment.OrderAdapter adapter, Order order) {
		this.adapter = adapter;
		this.order = order;
	}

	@Override
	public void onClick(View v) {
		adapter.fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, ExpressListFragment.newInstance(order)).addToBackStack(MainActivity.currentFragmentTag).commit();
	}
}
