package com.cynetix.haigou.fragments;

import android.widget.Toast;

import com.cynetix.haigou.listener.BaseUiListener;
import com.cynetix.haigou.view.SZSSToast;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Class to handle get user info callback
 *
 */
class RegisterPhoneQqInfoListener extends BaseUiListener
{
	final RegisterPhoneFragment fragment;
	
	/**
	 * Outer Fragment's referenced is passed by construction
	 * @param fragment The RegisterPhoneFragment object
	 */
	RegisterPhoneQqInfoListener(RegisterPhoneFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	protected void onJsonResult(JSONObject json) 
	{
		// The result handler must handle what value 70401. The JSON travels as the message object.
		fragment.resultHandler.obtainMessage(70401, json).sendToTarget();
	}

	@Override
	public void onError(UiError e) 
	{
		// On error only a notice is shown, and nothing is sent to the handler.
		SZSSToast.makeText(fragment.getActivity(), "获取QQ信息失败，请重试", Toast.LENGTH_SHORT).show();
	}

}
