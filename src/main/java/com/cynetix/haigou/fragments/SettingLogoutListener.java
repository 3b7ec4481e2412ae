package com.cynetix.haigou.fragments;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.view.SZSSToast;

class SettingLogoutListener implements OnClickListener 
{
	final SettingFragment fragment;
	
	SettingLogoutListener(SettingFragment fragm)
	{
		fragment=fragm;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Login is cleared before the refresh so the page controller sees the logged-out state.
		// pageController may be null.
		User.setLoginUserNull();
		
		if(fragment.pageController!=null){
			fragment.pageController.clearLoginInfo();
		}

		fragment.getActivity().getSupportFragmentManager().popBackStack();

		SZSSToast.makeText(fragment.getActivity(), "账号已退出", Toast.LENGTH_SHORT).show();
	}

}
