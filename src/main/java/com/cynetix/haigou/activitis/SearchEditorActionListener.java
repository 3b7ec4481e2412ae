/*
 * Handles the keyboard's search action for a TextView in MainActivity. It hides the soft keyboard,
 * calls clickActionListener.onHide when one is set, and reports the action as consumed.
 */
package com.cynetix.haigou.activitis;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * 点击搜索图标时
 *
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {

	final MainActivity activity;
	
	SearchEditorActionListener(MainActivity activity) {
		
		this.activity = activity;
		
	}
	
	@Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        
		boolean handled = false;
		
        // Any other action returns false, letting the TextView apply its default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        	
        	// 隐藏软键盘
        	View view = activity.getCurrentFocus();
            if (view != null) {
            	
            	InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(MainActivity.INPUT_METHOD_SERVICE);
        		
        		inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        	
            } 
            if (activity.clickActionListener != null) {
            	
            	activity.clickActionListener.onHide();
            
            }
            // Returning true stops the TextView from running its own handling of the search
            // action.
            handled = true;
            
        } 
        
        return handled;
        
    }
	
}
