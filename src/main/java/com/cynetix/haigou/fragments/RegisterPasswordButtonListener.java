package com.cynetix.haigou.fragments;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Class for handling user's click on the submit button
 */
class RegisterPasswordButtonListener implements OnClickListener
{
	final RegisterPasswordFragment fragment;
	
	/**
	 * Outer Fragment's referenced is passed by construction
	 * @param fragment The RegisterPasswordFragment object
	 */
	RegisterPasswordButtonListener(RegisterPasswordFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onClick(View v) 
	{
		// submitRegistration is shared with the keyboard GO action, so a change here applies to
		// both.
		fragment.submitRegistration();
		
		
	}
}
