package com.cynetix.haigou.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

/**
 * Class for handling user's click on the password EditText's next focus button in the soft keyboard.
 */
class ResetPasswordNextListener implements OnEditorActionListener
{
	final ResetPasswordFragment fragment;
	
	/**
	 * Outer Fragment's referenced is passed by construction
	 * @param fragment The ResetPasswordFragment object
	 */
	ResetPasswordNextListener(ResetPasswordFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		boolean result=false;
		
		if(actionId==EditorInfo.IME_ACTION_NEXT)
		{
			// Focusability is set first, since requestFocus fails on a view that is not focusable.
			fragment.confirmEdit.setFocusable(true);
			fragment.confirmEdit.requestFocus();
			result=true;
		}
		
		// Returning false for any other action keeps the default editor handling.
		return result;
	}
}
