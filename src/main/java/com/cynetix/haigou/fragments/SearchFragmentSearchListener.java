package com.cynetix.haigou.fragments;

import android.view.View;
import android.view.View.OnClickListener;

import com.cynetix.haigou.api.FragmentBackAction;
import com.cynetix.haigou.api.ServiceApi;

/**
 * Class to handle the user clicking event on the search button
 */
class SearchFragmentSearchListener implements OnClickListener
{
	final SearchFragment fragment;
	
	/**
	 * Outer Fragment's referenced is passed by constructor
	 * @param fragment The {@link SearchFragment} object
	 */
	SearchFragmentSearchListener(SearchFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onClick(View v) 
	{	
		// A null or empty keyword lists hot products instead of searching.
		if(fragment.keyword==null||fragment.keyword.equals("")){
			ServiceApi.getInstance().listHotProducts(fragment.getActivity(), fragment.handler, SearchFragment.TAG, new FragmentBackAction(fragment.getActivity().getSupportFragmentManager()));
		}else{
			// The page size is fixed at 10, and the page number is read from the fragment at click
			// time.
			ServiceApi.getInstance().listProducts(fragment.getActivity(), fragment.handler, SearchFragment.TAG, null, true, 
					null, String.valueOf(fragment.page), String.valueOf(10),0, null, fragment.keyword);	
		
		}
	}
}
