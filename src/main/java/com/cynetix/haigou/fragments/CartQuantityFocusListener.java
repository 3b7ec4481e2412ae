/*
 * Puts a blank quantity field back to 1 when the field loses focus. The value is written both to
 * the EditText and to the Cart stored at this row, so the view and the data stay in step.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.view.View.OnFocusChangeListener;

import com.cynetix.haigou.entity.Cart;

class CartQuantityFocusListener implements OnFocusChangeListener 
{
	final CartFragment.CartAdapter adapter;
	final CartFragment.ItemViewHolder viewHolder;
	final int position;
	
	CartQuantityFocusListener(CartFragment.CartAdapter adapter,CartFragment.ItemViewHolder viewHolder,int position)
	{
		this.adapter=adapter;
		this.viewHolder=viewHolder;
		this.position=position;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		// Gaining focus is ignored; because of trim(), input of only spaces counts as blank and is
		// also reset.
		if(!hasFocus && viewHolder.numEdit.getText().toString().trim().equals("")){
			viewHolder.numEdit.setText("1");
			((Cart)adapter.fragment.cartItems.get(position).get("cartItem")).setAmount(1);
		}
	}

}
