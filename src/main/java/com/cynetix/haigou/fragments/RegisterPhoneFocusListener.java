package com.cynetix.haigou.fragments;

import android.content.Context;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cynetix.haigou.view.SZSSToast;

/**
 * Class for requesting a validate code when the code field gains focus, unless one was already sent ({@link RegisterPhoneFragment#counting})
 */
class RegisterPhoneFocusListener implements OnFocusChangeListener
{
	final RegisterPhoneFragment fragment;
	
	/**
	 * Outer Fragment's referenced is passed by constructor
	 * @param fragment The RegisterPhoneFragment object
	 */
	RegisterPhoneFocusListener(RegisterPhoneFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		// Losing focus does nothing.
		if(hasFocus)
		{
			if(!fragment.counting)
			{
				// The keyboard can only be hidden through the focused view's window token. With no
				// focused view, this step is skipped.
				View view=fragment.getActivity().getCurrentFocus();
			    if(view!=null){
			        InputMethodManager imm=(InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
			        imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);   
			    }
				fragment.requestValidateCode();	
			}
			else
			{
				// While counting, no new code is requested and only a notice is shown.
				SZSSToast.makeText(fragment.getActivity(), "验证码已发送", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
