package com.cynetix.haigou.fragments;

import android.view.View;
import android.view.View.OnClickListener;

class CategoryProductListBackListener implements OnClickListener 
{
	final CategoryProductListFragment fragment;
	
	CategoryProductListBackListener(CategoryProductListFragment fragm)
	{
		fragment=fragm;
	}

	@Override
	public void onClick(View v) 
	{
		fragment.getActivity().getSupportFragmentManager().popBackStack();
	}

}
