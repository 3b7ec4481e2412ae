/*
 * Opens a product detail screen for one row of the category product list. It passes the whole
 * product list and the tapped index, not just one product.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;

class CategoryProductItemClickListener implements OnClickListener 
{
	final CategoryProductListFragment.ProductListAdapter adapter;
	
	final int position;
	
	CategoryProductItemClickListener(CategoryProductListFragment.ProductListAdapter adapter,int position)
	{
		this.adapter=adapter;
		this.position=position;
	}

	@Override
	public void onClick(View v) 
	{
		ProductFragment productFragment = new ProductFragment();
		Bundle bundle = new Bundle();
		// The Bundle carries showType 4, the row index, and the fragment's full products list
		// under "productList".
		bundle.putInt("showType", 4);
		bundle.putInt("position", position);
		bundle.putParcelableArrayList("productList", adapter.fragment.products);
		productFragment.setArguments(bundle);
		// This is added to the back stack, so back returns to the category product list.
		adapter.fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,productFragment).addToBackStack(MainActivity.currentFragmentTag).commit();
	}

}
