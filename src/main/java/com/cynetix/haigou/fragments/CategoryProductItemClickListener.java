package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;

class CategoryProductItemClickListener implements OnClickListener 
{
	final CategoryProductListFragment.ProductListAdapter holder;
	
	final int position;
	
	CategoryProductItemClickListener(CategoryProductListFragment.ProductListAdapter holder,int position)
	{
		this.holder=holder;
		this.position=position;
	}

	@Override
	public void onClick(View v) 
	{
		ProductFragment pf = new ProductFragment();
		Bundle bd = new Bundle();
		bd.putInt("showType", 4);
		bd.putInt("position", position);
		// The whole product list and the clicked index are both passed to the product screen.
		bd.putParcelableArrayList("productList", holder.fragment.products);
		pf.setArguments(bd);
		holder.fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,pf).addToBackStack(MainActivity.currentFragmentTag).commit();
	}

}
