/*
 * Keeps a reference to a CartFragment and receives check-state changes from a compound button, but
 * its handler takes no action on them.
 */
package com.cynetix.haigou.fragments;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

class CartCheckedChangeListener implements OnCheckedChangeListener 
{
	final CartFragment fragment;
	
	/**
	 * Constructor
	 * @param fragment The {@link CartFragment} object
	 */
	CartCheckedChangeListener(CartFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		
	}

}
