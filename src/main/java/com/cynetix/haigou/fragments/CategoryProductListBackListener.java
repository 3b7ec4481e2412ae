/*
 * A back button for the category product list that pops the activity's fragment back stack,
 * returning to the previous fragment.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.view.View.OnClickListener;

class CategoryProductListBackListener implements OnClickListener 
{
	final CategoryProductListFragment fragment;
	
	CategoryProductListBackListener(CategoryProductListFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onClick(View v) 
	{
		fragment.getActivity().getSupportFragmentManager().popBackStack();
	}

}
