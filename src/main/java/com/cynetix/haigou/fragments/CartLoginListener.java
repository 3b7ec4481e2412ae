package com.cynetix.haigou.fragments;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.cynetix.haigou.activitis.LoginActivity;

/**
 * The listener class to handle the clicking event on the "login" text
 */
class CartLoginListener implements OnClickListener
{
	final CartFragment fragment;
	
	/**
	 * Constructor
	 * @param fragment The {@link CartFragment} object
	 */
	CartLoginListener(CartFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onClick(View v) 
	{
		Intent intent = new Intent(fragment.getActivity(),LoginActivity.class);
		// Request code 3841 is shared with SlidingMenuLoginListener, so change both together.
		fragment.startActivityForResult(intent, 3841);
	}
}
