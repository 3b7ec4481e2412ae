/*
 * Opens a date picker for the birthday field, starting at today's date. The fragment is handed to
 * the dialog along with that date.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.view.View.OnClickListener;

import com.cynetix.haigou.view.DateSelectDialog;

import java.util.Calendar;

class UserInfoBirthdayListener implements OnClickListener 
{
	final UserInformationFragment fragment;
	
	UserInfoBirthdayListener(UserInformationFragment fragm)
	{
		fragment=fragm;
	}

	@Override
	public void onClick(View v) 
	{
		Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is 0, and the value is passed on unchanged.
        int month = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		DateSelectDialog dialog = new DateSelectDialog(fragment.getActivity(), fragment, year, month, dayOfMonth);
		dialog.show();
	}
}
