package com.cynetix.haigou.fragments;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.view.AutoViewGroup;

/**
 * The listener class to handle the user clicking event on the items of <i>hot search channel</i>
 */
class SearchFragmentItemClickListener implements AutoViewGroup.OnItemClickListener
{
	final SearchFragment fragment;
	
	/**
	 * Outer Fragment's referenced is passed by constructor
	 * @param fragment The {@link SearchFragment} object
	 */
	SearchFragmentItemClickListener(SearchFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onItemClick(View view, int index) 
	{
		// The keyboard is hidden first. This is skipped when no view has focus.
		View v=fragment.getActivity().getCurrentFocus();
	    if(v!=null){
	        InputMethodManager imm = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	    }
		// A null list or an index past its end is ignored, so such a click sends no search.
		if(fragment.channelList!=null && index<fragment.channelList.size())
		{
			// The search box text and the search itself use the same "name" value.
			MainActivity.getInstance().setSearchText(fragment.channelList.get(index).get("name"));
			fragment.search(fragment.channelList.get(index).get("name"));
		}
	}

}
