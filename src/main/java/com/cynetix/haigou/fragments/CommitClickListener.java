/*
 * Routes a tap on ChangePasswordFragment's commit button to submitNewPassword, the same method
 * ConfirmPasswordEditorListener calls, so both ways of submitting behave alike.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Class for handling user's clicks on the commit button of ChangePasswordFragment
 */
class CommitClickListener implements OnClickListener
{
	final ChangePasswordFragment fragment;
	
	CommitClickListener(ChangePasswordFragment fragment)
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
