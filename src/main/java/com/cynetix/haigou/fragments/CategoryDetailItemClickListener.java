/*
 * Opens a product list for the tapped category row. The parent fragment's position chooses which
 * key table the row index is looked up in.
 */
package com.cynetix.haigou.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.constants.LabelKeys;
import com.cynetix.haigou.util.EventTracker;

class CategoryDetailItemClickListener implements OnItemClickListener 
{
	final CategoryDetailFragment fragment;
	
	CategoryDetailItemClickListener(CategoryDetailFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		String idStr = null;
		
		// Position 2 reads countryKeys and position 3 reads constellationKeys; for example, row 0
		// under position 2 uses countryKeys[0]. Any other position leaves idStr null, so the tap
		// does nothing.
		if(fragment.position==2){
			idStr=LabelKeys.countryKeys[position];
		}else if(fragment.position==3){
			idStr=LabelKeys.constellationKeys[position];
		}
		
		// The row index must be within both the key array and fragment.items.
		if(idStr!=null){
			// The click is tracked with the row's label before the list fragment replaces this one
			// on the back stack.
			EventTracker.trackCategoryClick(fragment.getActivity(), fragment.items.get(position));
			Fragment productListFragment = CategoryProductListFragment.newInstance(fragment.items.get(position),idStr);
			fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, productListFragment).addToBackStack(MainActivity.currentFragmentTag).commit();
		}
	}

}
