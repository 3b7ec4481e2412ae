package com.cynetix.haigou.fragments;

import android.view.View;
import android.view.View.OnClickListener;

import java.util.Map;

/**
 * Class to handle the event of selecting all items
 */
class CartSelectAllListener implements OnClickListener
{
	final CartFragment fragment;
	
	/**
	 * Constructor
	 * @param fragment The {@link CartFragment} object
	 */
	CartSelectAllListener(CartFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onClick(View v) 
	{
		for(Map<String,Object> item:fragment.cartItems)
		{
			// Items with stockStatus 0 always end up unchecked, whatever the select-all box shows.
			// Every item must carry a stockStatus.
			if((Integer)item.get("stockStatus")==0)
			{
				item.put("isChecked", false);
			}
			else
			{
				item.put("isChecked", fragment.selectAllCheckBox.isChecked());
			}
		}
		
		fragment.adapter.notifyDataSetChanged();
	}
}
