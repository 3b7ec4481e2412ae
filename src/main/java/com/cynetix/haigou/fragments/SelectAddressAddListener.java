package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;

/**
 * Class to handle user's clicking on the "add new address" text
 */
class SelectAddressAddListener implements OnClickListener
{
	final SelectAddressFragment fragment;
	
	/**
	 * The referenced to outer Fragment is passed by constructor
	 * @param fragment The {@link SelectAddressFragment} object
	 */
	SelectAddressAddListener(SelectAddressFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onClick(View v) 
	{
		Fragment editAddress = new EditAddressFragment();
		Bundle bundle = new Bundle();
		// The same form is opened with addressState 1 from the edit button and 2 from checkout. 0
		// is this entry's value.
		bundle.putInt("addressState", 0);
		editAddress.setArguments(bundle);
		fragment.getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_content, editAddress)
				.addToBackStack(MainActivity.currentFragmentTag)
				.commit();
	}
}
