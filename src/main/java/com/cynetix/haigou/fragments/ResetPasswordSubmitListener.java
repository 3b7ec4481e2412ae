package com.cynetix.haigou.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

/**
 * Class for handling user's click on the submit (go) button in confirm EditText,which acts the same as the submit button on the screen.
 */
class ResetPasswordSubmitListener implements OnEditorActionListener
{
	final ResetPasswordFragment fragment;
	
	/**
	 * Outer Fragment's referenced is passed by construction
	 * @param fragment The ResetPasswordFragment object
	 */
	ResetPasswordSubmitListener(ResetPasswordFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		boolean result=false;
		
		// Only GO submits, so the confirm field's IME action must be GO for this to fire.
		if(actionId==EditorInfo.IME_ACTION_GO)
		{
			fragment.submitNewPassword();
			
			result=true;
		}
		
		// Other actions return false and fall through to the default handling.
		return result;
	}
}
