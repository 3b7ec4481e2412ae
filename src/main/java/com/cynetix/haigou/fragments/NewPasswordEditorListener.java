/*
 * Moves focus to confirmPasswordEdit when the keyboard's NEXT action fires in the new-password
 * field.
 */
package com.cynetix.haigou.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

/**
 * Class to handle user's click on "next focus" button in the new password EditText: moves to the confirm field
 */
class NewPasswordEditorListener implements OnEditorActionListener
{
	final ChangePasswordFragment fragment;
	
	NewPasswordEditorListener(ChangePasswordFragment fragment)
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
			fragment.confirmPasswordEdit.setFocusable(true);
			fragment.confirmPasswordEdit.requestFocus();
			// True consumes NEXT so the TextView does not also run its own next-focus search;
			// every other action returns false and keeps the default handling.
			result=true;
		}
		
		return result;
	}
}
