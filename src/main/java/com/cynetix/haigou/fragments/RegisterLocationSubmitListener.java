/*
 * Sends the registration request once a province and city are chosen. The fragment's validateType
 * selects a normal or a third-party registration call. Replies are routed back through the
 * fragment's loginHandler.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.application.ApplicationController;
import com.cynetix.haigou.view.SZSSToast;

/**
 * Class for handling user's click on the {@link RegisterLocationFragment}'s submit button, send registration request
 */
class RegisterLocationSubmitListener implements OnClickListener
{
	final RegisterLocationFragment fragment;
	
	/**
	 * Outer Fragment's referenced is passed by construction
	 * @param fragment The RegisterLocationFragment object
	 */
	RegisterLocationSubmitListener(RegisterLocationFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onClick(View v) 
	{
		// Both fields must be non-null here; an empty string means nothing was picked, and only a
		// toast is shown.
		if(fragment.province.equals("")||fragment.city.equals("")){
			SZSSToast.makeText(fragment.getActivity(), "您还没有选择地址", Toast.LENGTH_SHORT).show();
		}else{
			// The app's channel name is read on each click and sent with either request.
			String channelName=ApplicationController.getInstance().getChannelName();
			// Type 0 registers with mobile number, password and nickname. Type 2 registers a
			// third-party account with platform, openId, sex and head image URL. Any other value
			// sends nothing.
			switch(fragment.validateType)
			{
			case 0:
				ServiceApi.getInstance().registerUser(fragment.getActivity(), fragment.loginHandler,
						RegisterLocationFragment.TAG, fragment.mobileNumber, 
						fragment.password, fragment.buyerNick,fragment.province,fragment.city,channelName, false);
				break;
			case 2:
				ServiceApi.getInstance().registerThirdPartyUser(fragment.getActivity(), fragment.loginHandler, 
						RegisterLocationFragment.TAG, fragment.mobileNumber,
						fragment.buyerNick, fragment.platform, fragment.openId, 
						fragment.sex, fragment.headImageUrl,fragment.province,fragment.city,channelName, false);
				break;
			default:
				break;
			}
		}	
	}
}
