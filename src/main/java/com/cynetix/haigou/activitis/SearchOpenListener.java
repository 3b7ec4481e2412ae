/*
 * Makes the search button a toggle. If the scan below finds an entry named SearchFragment.TAG, it
 * pops back to before that entry. Otherwise it replaces fragment_content with a new SearchFragment
 * and records the transaction under MainActivity.currentFragmentTag.
 */
package com.cynetix.haigou.activitis;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.fragments.SearchFragment;

/**
 * 打开搜索页面
 *
 */
class SearchOpenListener implements View.OnClickListener{

	final MainActivity activity;

	SearchOpenListener(MainActivity activity) {
		
		this.activity = activity;
		
	}
	
	@Override
    public void onClick(View view) {
    	
    	boolean searchFragmentInStack = false;
    	
    	int count = activity.getSupportFragmentManager().getBackStackEntryCount();
    	
        if (count > 0) {
        	
 	       	// The scan runs from the newest entry toward older ones and stops at the first name
 	       	// match.
 	       	for (int i = count - 1; i > 0; i--) {
 	       		
 	       		FragmentManager.BackStackEntry br = activity.getSupportFragmentManager().getBackStackEntryAt(i);
 	       		
 	       		String tag = br.getName();
 	       		
 	       		if (SearchFragment.TAG.equals(tag)) {
 	       			
 	       			searchFragmentInStack = true;
 	       			
 	       			break;
 	       			
 	       		}
 	       		
 	       	}
 	    }
    	
       	if (searchFragmentInStack) {
    		
    		// The entry named SearchFragment.TAG is popped along with everything above it.
    		activity.getSupportFragmentManager().popBackStack(SearchFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    		
    	} else {
    		
    		// Pressing Back later reverses this replace and restores the fragment that was in
    		// fragment_content.
    		activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,  new SearchFragment()).addToBackStack(MainActivity.currentFragmentTag).commit();
    	
    	}
        
    }
}
