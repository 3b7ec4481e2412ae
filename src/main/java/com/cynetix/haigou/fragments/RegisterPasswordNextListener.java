package com.cynetix.haigou.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

/**
 * Class to handle user's click on "next focus" button in the soft keyboard
 */
class RegisterPasswordNextListener implements OnEditorActionListener
{
	final RegisterPasswordFragment fragment;
	
	/**
	 * Outer Fragment's referenced is passed by construction
	 * @param fragment The RegisterPasswordFragment object
	 */
	RegisterPasswordNextListener(RegisterPasswordFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		boolean result=false;
		
		if(actionId==EditorInfo.IME_ACTION_NEXT)
		{
			// requestFocus fails on a view that is not focusable, so focusability is set first.
			fragment.passwordEdit.setFocusable(true);
			fragment.passwordEdit.requestFocus();
			result=true;
		}
		
		// Returning false for other editor actions leaves them to the default handling.
		return result;
	}
}
