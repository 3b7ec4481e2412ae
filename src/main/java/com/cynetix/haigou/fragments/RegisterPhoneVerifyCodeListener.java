/*
 * Click handler for the registration step that reads the phone and code fields from
 * RegisterPhoneFragment and asks ServiceApi to verify the code. Every click writes the trimmed
 * phone number back to fragment.phoneNumber. It then either shows a toast for an empty code or
 * sends the request. The reply goes to fragment.resultHandler under RegisterPhoneFragment.TAG and
 * is not handled in this class.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.view.SZSSToast;

/**
 * Class to handle user's click on the "next" button, which sends the entered code for verification
 */
class RegisterPhoneVerifyCodeListener implements OnClickListener
{
	final RegisterPhoneFragment fragment;
	
	/**
	 * Outer Fragment's referenced is passed by construction
	 * @param fragment The RegisterPhoneFragment object
	 */
	RegisterPhoneVerifyCodeListener(RegisterPhoneFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onClick(View v) 
	{
		String code=fragment.codeEdit.getText().toString().trim();	
		
		// The phone number is stored even when the code turns out to be empty.
		fragment.phoneNumber = fragment.phoneEdit.getText().toString().trim();
		
		// The code is trimmed first, so a whitespace-only code counts as empty and nothing is
		// sent.
		if("".equals(code))
		{
			SZSSToast.makeText(fragment.getActivity(), "您还没有输入短信验证码", Toast.LENGTH_SHORT).show();
		}
		else {
			// The phone number is sent exactly as trimmed above, with no emptiness check of its
			// own.
			ServiceApi.getInstance().verifyCaptcha(fragment.getActivity(), fragment.resultHandler, 
					RegisterPhoneFragment.TAG, null, fragment.phoneNumber, code, true);	
		}
	}
}
