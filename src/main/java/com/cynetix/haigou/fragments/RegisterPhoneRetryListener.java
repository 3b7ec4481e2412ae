/*
 * Handles a retry click by focusing the code field and then requesting a new validate code.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.view.View.OnClickListener;

class RegisterPhoneRetryListener implements OnClickListener 
{
	final RegisterPhoneFragment fragment;
	
	RegisterPhoneRetryListener(RegisterPhoneFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onClick(View v) 
	{
		fragment.codeEdit.requestFocus();
		fragment.requestValidateCode();	
	}

}
