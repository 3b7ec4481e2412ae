package com.cynetix.haigou.fragments;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Class for handling user's clicks on the submit button
 */
class ResetPasswordButtonListener implements OnClickListener
{
	final ResetPasswordFragment fragment;
	
	/**
	 * Outer Fragment's referenced is passed by construction
	 * @param fragment The ResetPasswordFragment object
	 */
	ResetPasswordButtonListener(ResetPasswordFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onClick(View v) 
	{
		// submitNewPassword is shared with the GO action on the confirm field.
		fragment.submitNewPassword();
	}
}
