package com.cynetix.haigou.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

/**
 * Class to handle user's click on "next focus" button in the soft keyboard
 */
class RegisterPhoneNextListener implements OnEditorActionListener
{
	final RegisterPhoneFragment fragment;

	/**
	 * Outer Fragment's referenced is passed by construction
	 * @param fragment The RegisterPhoneFragment object
	 */
	RegisterPhoneNextListener(RegisterPhoneFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		boolean result=false;

		if(actionId==EditorInfo.IME_ACTION_NEXT)
		{
			// Focusability is set first because requestFocus fails on a view that is not
			// focusable.
			fragment.codeEdit.setFocusable(true);
			fragment.codeEdit.requestFocus();
			result=true;
		}

		// Returning false for other actions lets the default editor handling run.
		return result;
	}
}
