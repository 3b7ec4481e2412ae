/*
 * Turns a checkout click into navigation: it gathers the checked cart rows, then opens one of
 * three screens depending on the user's saved addresses. The chosen screen gets the selected Cart
 * items in a Bundle. It gets an address form when none exist, an address picker when none is the
 * default, or order confirmation with the default address.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.entity.Cart;
import com.cynetix.haigou.entity.UserAddress;

import java.util.ArrayList;
import java.util.Map;

class CartCheckoutListener implements OnClickListener 
{
	final CartFragment fragment;
	
	CartCheckoutListener(CartFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onClick(View v) 
	{	
		Bundle bundle = new Bundle();
		ArrayList<Cart> selected = new ArrayList<Cart>();
		
		// Every row map must hold a Boolean under "isChecked" and a Cart under "cartItem", or the
		// casts and unboxing throw.
		for(Map<String,Object> item:fragment.cartItems)
		{
			if((Boolean)item.get("isChecked"))
			{
				selected.add((Cart)item.get("cartItem"));
			}
		}
		
		// The list is created above and is never null, so only the size decides between navigating
		// and showing the toast.
		if(selected!=null && selected.size()>0){
			bundle.putParcelableArrayList("cartList", selected);
			
			// With zero saved addresses the user must create one first; addressState 2 goes to the
			// edit screen with the cart list.
			if(fragment.userAddressDao.getCount()==0){
				Fragment editAddress = new EditAddressFragment();
				bundle.putInt("addressState", 2);
				editAddress.setArguments(bundle);
				// The replacement is added to the back stack, so pressing back returns to the
				// cart.
				fragment.getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_content, editAddress)
					.addToBackStack(MainActivity.currentFragmentTag)
					.commit();
			}else{
				// Addresses exist but none is the default, so the picker opens with
				// selectAddressState 2 and the same cart list.
				UserAddress defaultAddress = fragment.userAddressDao.getDefault();
				if(defaultAddress==null){
					Fragment selectAddress = new SelectAddressFragment();
					bundle.putInt("selectAddressState", 2);
					selectAddress.setArguments(bundle);
					fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, selectAddress).addToBackStack(MainActivity.currentFragmentTag).commit();
				}else{
					// A default address exists, so checkout skips address entry and sends it
					// straight to order confirmation.
					Fragment confirmOrder = new ConfirmOrderFragment();
					bundle.putParcelable("address", defaultAddress);
					confirmOrder.setArguments(bundle);
					fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, confirmOrder).addToBackStack(MainActivity.currentFragmentTag).commit();
				}
			}
		}else{
			// Reached when no row is checked, for example when every row has "isChecked" false.
			Toast.makeText(fragment.getActivity(), "主人，您没有选中任何商品~", Toast.LENGTH_SHORT).show();
		}
	}

}
