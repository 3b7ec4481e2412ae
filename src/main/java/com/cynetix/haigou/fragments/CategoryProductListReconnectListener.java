/*
 * Retries the product list request for a category page when the reconnect view is tapped. The
 * category, page, handler and callback all come from the owning fragment.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.view.View.OnClickListener;

import com.cynetix.haigou.api.ServiceApi;

class CategoryProductListReconnectListener implements OnClickListener 
{
	/**
	 * Every field is read from the fragment at tap time, so the retry uses whatever page the
	 * fragment holds by then.
	 */
	final CategoryProductListFragment fragment;
	
	CategoryProductListReconnectListener(CategoryProductListFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onClick(View v) 
	{
		// Reloads using the fragment's category type and current page, with the page size fixed at
		// 10.
		ServiceApi.getInstance().listProducts(fragment.getActivity(), fragment.handler, CategoryProductListFragment.TAG, 
				fragment.requestCallback, true, fragment.categoryType, String.valueOf(fragment.page), 
				String.valueOf(10), 3, null, null);	
	}

}
