package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;

/**
 * The listener class to handle the clicking event on the edit button of each item
 */
class SelectAddressEditListener implements OnClickListener
{
	/**
	 * Holds the adapter and the row index, and the index must still be valid when the click
	 * happens.
	 */
	final SelectAddressFragment.AddressAdapter adapter;
	
	final int position;
	
	/**
	 * The adapter is passed by constructor
	 * @param adapter The adapter object
	 * @param position The position index
	 */
	SelectAddressEditListener(SelectAddressFragment.AddressAdapter adapter,int position)
	{
		this.adapter=adapter;
		this.position=position;
	}

	@Override
	public void onClick(View v) 
	{
		Fragment editAddress = new EditAddressFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("addressState", 1);
		// Unlike the add entry (state 0), this passes the row's address along with state 1.
		bundle.putParcelable("address", adapter.getAddress(position));
		editAddress.setArguments(bundle);
		adapter.fragment.getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_content, editAddress)
				.addToBackStack(MainActivity.currentFragmentTag)
				.commit();
	}

}
