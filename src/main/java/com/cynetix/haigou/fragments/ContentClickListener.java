/*
 * Hides the soft keyboard when the background of ChangePasswordFragment is tapped, using the
 * window token of whichever view in the activity holds focus.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;

/**
 * 点击页面空白处隐藏软键盘
 */
class ContentClickListener implements OnClickListener
{
	final ChangePasswordFragment fragment;
	
	ContentClickListener(ChangePasswordFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onClick(View view) 
	{
		// With no focused view there is no token, so the keyboard is left as is.
		View v = fragment.getActivity().getCurrentFocus();
		if (v != null) {
			InputMethodManager im = (InputMethodManager) fragment.getActivity().getSystemService(fragment.getActivity().INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
			im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
