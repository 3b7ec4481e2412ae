package com.cynetix.haigou.fragments;

import android.widget.CompoundButton;

import java.util.Map;

/**
 * Class to handle the event of selecting one item
 */
class CartItemCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final CartFragment.CartAdapter adapter;
	
	final int position;
	
	/**
	 * Constructor
	 * @param adapter The {@link CartFragment.CartAdapter} object
	 * @param position The position index
	 */
	CartItemCheckListener(CartFragment.CartAdapter adapter,int position)
	{
		this.adapter=adapter;
		this.position=position;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		adapter.fragment.cartItems.get(position).put("isChecked", isChecked);
		boolean chkAll = true;
		for(Map<String,Object> item:adapter.fragment.cartItems)
		{
			int stockStatus=(Integer)item.get("stockStatus");
			// Items with stockStatus 0 are skipped. For example, two checked items plus one
			// unchecked stockStatus 0 item still check select-all.
			if(!(Boolean)item.get("isChecked") && stockStatus!=0)
			{
				chkAll = false;
				break;
			}
		}
		// setChecked does not fire the select-all click listener, so the items are not rewritten
		// again.
		adapter.fragment.selectAllCheckBox.setChecked(chkAll);
		adapter.fragment.adapter.notifyDataSetChanged();
	}

}
