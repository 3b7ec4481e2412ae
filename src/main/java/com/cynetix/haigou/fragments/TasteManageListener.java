package com.cynetix.haigou.fragments;

import android.view.View;
import android.view.View.OnClickListener;

import com.cynetix.haigou.api.FragmentBackAction;
import com.cynetix.haigou.api.ServiceApi;

/**
 * The listener class that sends the user's taste settings
 *
 */
class TasteManageListener implements OnClickListener 
{
	final TasteManageFragment fragment;
	
	/**
	 * Constructor
	 * @param fragm The {@link TasteManageFragment} object
	 */
	TasteManageListener(TasteManageFragment fragm)
	{
		fragment=fragm;
	}

	@Override
	public void onClick(View v) 
	{
		// The taste string is built at click time from the fragment's current state and kept
		// until the reply.
		fragment.submittedTaste = fragment.buildTasteString();
		ServiceApi.getInstance().updateUserTaste(fragment.getActivity(), fragment.handler, TasteManageFragment.pageName, 
				new FragmentBackAction(fragment.getActivity().getSupportFragmentManager()),  fragment.submittedTaste);
	}

}
