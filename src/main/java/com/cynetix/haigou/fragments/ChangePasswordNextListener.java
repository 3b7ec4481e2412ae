/*
 * Moves focus from the current password field to the new-password field when the keyboard's Next
 * action fires.
 */
package com.cynetix.haigou.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

class ChangePasswordNextListener implements OnEditorActionListener
{
	final ChangePasswordFragment fragment;
	
	ChangePasswordNextListener(ChangePasswordFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		boolean result=false;
		
		// Returning true consumes the Next action; any other action returns false and gets the
		// default editor handling.
		if(actionId==EditorInfo.IME_ACTION_NEXT)
		{
			// The view is made focusable first, because requestFocus has no effect on a view that
			// cannot take focus.
			fragment.newPasswordEdit.setFocusable(true);
			fragment.newPasswordEdit.requestFocus();
			result=true;
		}
		
		return result;
	}
}
