package com.cynetix.haigou.fragments;

import android.database.DataSetObserver;

/**
 * The data observer class to update the total price and the amount of items in the cart when items' amount changes
 */
class CartDataObserver extends DataSetObserver
{
	final CartFragment fragment;
	
	/**
	 * Constructor
	 * @param fragment The {@link CartFragment} object
	 */
	CartDataObserver(CartFragment fragment)
	{
		this.fragment=fragment;
	}
	
	@Override
	public void onChanged() 
	{
		fragment.totalText.setText(fragment.computeTotal());
		fragment.saveText.setText(fragment.computeSaveText());
	}
	
	/**
	 * Invalidation refreshes the same two texts as a change, so the totals also follow an
	 * invalidated adapter.
	 */
	@Override
	public void onInvalidated() 
	{
		fragment.totalText.setText(fragment.computeTotal());
		fragment.saveText.setText(fragment.computeSaveText());
	}
}
