/*
 * Handles the sliding menu's account entry: logged-out users go to the login screen, and logged-in
 * users go to settings.
 */
package com.cynetix.haigou.fragments;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.LoginActivity;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.entity.User;

class SlidingMenuLoginListener implements OnClickListener 
{
	final SlidingMenuFragment fragment;
	SlidingMenuLoginListener(SlidingMenuFragment fragm)
	{
		fragment=fragm;
	}

	@Override
	public void onClick(View v) 
	{
		// A null login user starts LoginActivity for a result with request code 3841. The result
		// comes back to this fragment's onActivityResult.
		if(User.getLoginUser()==null){
			Intent intent = new Intent(fragment.getActivity(),LoginActivity.class);
			fragment.startActivityForResult(intent, 3841);		
		}else{
			// Settings replaces the content fragment and is added to the back stack.
			fragment.getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_content, new SettingFragment())
					.addToBackStack(MainActivity.currentFragmentTag)
					.commit();
		}
	}

}
