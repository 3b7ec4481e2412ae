/*
 * Hides MainActivity's soft keyboard when the attached view is clicked, using the window token of
 * the view that currently has focus.
 */
package com.cynetix.haigou.activitis;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 隐藏软键盘
 *
 */
class MainHideKeyboardListener implements View.OnClickListener{

	final MainActivity activity;
	
	MainHideKeyboardListener(MainActivity activity) {
		
		this.activity = activity;
		
	}
	
	@Override
    public void onClick(View view) {
		
		// 隐藏软键盘
		View v = activity.getCurrentFocus();  
	        
        // With no focused view there is no token to pass, so the click does nothing.
        if (v != null) {
            
        	InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(MainActivity.INPUT_METHOD_SERVICE);
        	
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
        } 
        
    }
}
