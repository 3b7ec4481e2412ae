/*
 * Handles a tap on one address row. What it does depends on the picker's selectState: state 2
 * continues checkout, and state 1 returns the choice to the previous screen.
 */
package com.cynetix.haigou.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.entity.UserAddress;

class SelectAddressPickListener implements OnClickListener 
{
	final SelectAddressFragment.AddressAdapter adapter;

	final int position;

	SelectAddressPickListener(SelectAddressFragment.AddressAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		UserAddress selected = adapter.fragment.addressList.get(position);
		
		// In state 2 the picked address is added to the fragment's own arguments Bundle.
		// Everything the picker received is then forwarded to ConfirmOrderFragment.
		if(adapter.fragment.selectState==2){
			Fragment fragment = new ConfirmOrderFragment();
			adapter.fragment.arguments.putParcelable("address", selected);
			fragment.setArguments(adapter.fragment.arguments);
			adapter.fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).addToBackStack(MainActivity.currentFragmentTag).commit();
		}
		
		// In state 1 the choice is stored through UserAddress.setSelectUserAddress before popping,
		// so the earlier screen can read it. Other states do nothing.
		if(adapter.fragment.selectState==1){
			UserAddress.setSelectUserAddress(selected);
			adapter.fragment.getActivity().getSupportFragmentManager().popBackStack();
		}
	}	
}
