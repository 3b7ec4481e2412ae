package com.cynetix.haigou.fragments;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.view.SZSSToast;

class SettingLogoutListener implements OnClickListener 
{
	final SettingFragment fragment;
	
	SettingLogoutListener(SettingFragment fragment)
	{
		this.fragment=fragment;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Login is cleared before the refresh so the login info DAO sees the logged-out state.
		// loginInfoDao may be null.
		User.setLoginUserNull();
		
		if(fragment.loginInfoDao!=null){
			fragment.loginInfoDao.clearLoginInfo();
		}

		fragment.getActivity().getSupportFragmentManager().popBackStack();

		SZSSToast.makeText(fragment.getActivity(), "账号已退出", Toast.LENGTH_SHORT).show();
	}

}
