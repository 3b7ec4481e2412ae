package com.cynetix.haigou.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

/**
 * Class for handling user's click on the submit (go) button in password EditText,which acts the same as the submit button on the screen.
 */
class RegisterPasswordSubmitListener implements OnEditorActionListener
{
	final RegisterPasswordFragment fragment;
	
	/**
	 * Outer Fragment's referenced is passed by construction
	 * @param fragment The RegisterPasswordFragment object
	 */
	RegisterPasswordSubmitListener(RegisterPasswordFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		boolean result=false;
		
		// This fires only when the field's IME action is GO. Other actions return false and keep
		// the default handling.
		if(actionId==EditorInfo.IME_ACTION_GO)
		{
			// This is the same path as the on-screen submit button, so both behave alike.
			fragment.submitRegistration();
			
			result=true;
		}
		
		return result;
	}
}
