/*
 * Lets the keyboard's GO action on the confirm field submit the password change by calling
 * ChangePasswordFragment.submitNewPassword, which CommitClickListener also calls.
 */
package com.cynetix.haigou.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

/**
 * Class for handling user's click on the submit (go) button in confirm EditText,which acts the same as the submit button on the screen.
 */
class ConfirmPasswordEditorListener implements OnEditorActionListener
{
	final ChangePasswordFragment fragment;
	
	ConfirmPasswordEditorListener(ChangePasswordFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		boolean result=false;
		
		// Only GO submits; other actions return false and keep the default handling.
		if(actionId==EditorInfo.IME_ACTION_GO)
		{
			fragment.submitNewPassword();
			
			// True marks the action as consumed; the value starts false so any unmatched action
			// passes through.
			result=true;
		}
		
		return result;
	}
}
